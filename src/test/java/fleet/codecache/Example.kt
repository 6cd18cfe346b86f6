package fleet.codecache

import fleet.bundles.LayerSelector
import fleet.bundles.ModuleFile
import fleet.bundles.ResolvedPluginLayer
import java.nio.file.Path

/**
 * Loads the layers given as `layer=jar[,jar…]`, in that order, and prints the modules found in each.
 * A layer looks for modules named after its jars, less `.jar`.
 */
fun main(args: Array<String>) {
  // "api=a.jar,b.jar" gives layer api with modules a and b. A repeated layer name keeps the last
  // argument.
  val resolvedLayers = args.associate { arg ->
    val jars = arg.substringAfter('=').split(',').map { Path.of(it) }
    LayerSelector(arg.substringBefore('=')) to
      ResolvedPluginLayer(jars.mapTo(LinkedHashSet()) { ModuleFile(it, null) },
                          jars.mapTo(LinkedHashSet()) { it.fileName.toString().removeSuffix(".jar") })
  }
  val loader = ModuleLayerLoader.production()
  // Layers load in argument order. Dock layers go through the callback and get no parent layers.
  val loaded = loadPluginModules(loader, resolvedLayers, resolvedLayers.keys.toList(), emptyMap(), emptyList()) {
    loader.moduleLayer(emptyList(), it)
  }
  resolvedLayers.keys.forEach { println("${it.name}: ${loaded.getValue(it).modules.joinToString { m -> m.name }}") }
}
