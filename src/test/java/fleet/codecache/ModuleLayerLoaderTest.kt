/*
 * Tests module layer loading against empty jars and javac-compiled descriptors written to a
 * temporary directory. The production loader must build a layer from plain and descriptor-bearing
 * entries, leave out a jar that does not exist, and return the identical layer for the same
 * arguments. The Test loader must hand back the boot layer. loadPluginModules must build dock, api
 * and impl layers in the order given, with each layer's parents assembled from base layers,
 * external layers, layers read within the plugin and the boot layer.
 */
package fleet.codecache

import fleet.bundles.LayerSelector
import fleet.bundles.ModuleFile
import fleet.bundles.ResolvedPluginLayer
import fleet.bundles.apiLayer
import fleet.bundles.dockLayer
import fleet.bundles.implLayer
import fleet.util.modules.ModuleInfo
import fleet.util.modules.ModuleLayers
import java.nio.file.Files
import java.nio.file.Path
import java.util.Base64
import java.util.jar.JarOutputStream
import javax.tools.ToolProvider
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotSame
import kotlin.test.assertSame

class ModuleLayerLoaderTest {
  private val dir = Files.createTempDirectory("layers")
  /**
   * Expected parent lists end with this boot layer.
   */
  private val boot = listOf(ModuleLayer.boot())

  /** An empty jar: an automatic module named after the file. */
  private fun jar(name: String): Path = dir.resolve("$name.jar").also { JarOutputStream(Files.newOutputStream(it)).close() }

  /** A module-info.class of the module named, compiled with javac and Base64-encoded. */
  private fun serializedDescriptor(name: String): String {
    // With no -d option javac writes module-info.class beside the source, which is why
    // resolveSibling finds it.
    val src = Files.createDirectories(dir.resolve(name)).resolve("module-info.java")
    Files.writeString(src, "module $name {}")
    ToolProvider.getSystemJavaCompiler().run(null, null, null, src.toString())
    return Base64.getEncoder().encodeToString(Files.readAllBytes(src.resolveSibling("module-info.class")))
  }

  @Test
  fun productionLoadsAndCachesLayers() {
    val loader = ModuleLayerLoader.production()
    val descriptor = ModuleLayers.deserializeModuleDescriptor(serializedDescriptor("given"))
    // One empty jar reads as an automatic module named plain, the jar x gets a descriptor naming
    // its module given, and absent.jar does not exist.
    val path = setOf(ModuleInfo.Path(jar("plain").toString()), ModuleInfo.WithDescriptor(descriptor, jar("x").toString()),
                     ModuleInfo.Path(dir.resolve("absent.jar").toString()))
    val layer = loader.moduleLayer(boot, path)
    // Only plain and given appear, since x takes its name from its descriptor and the missing jar
    // yields no module.
    assertEquals(setOf("plain", "given"), layer.modules().map { it.name }.toSet())
    // The layer keeps the very descriptor object passed in rather than one read from the jar.
    assertSame(descriptor, layer.findModule("given").get().descriptor)
    // The same parents and module path give back the identical layer, so repeated calls are
    // cached.
    assertSame(layer, loader.moduleLayer(boot, path))
    // A different module path must give a new layer even though it reuses plain.jar.
    assertNotSame(layer, loader.moduleLayer(boot, setOf(ModuleInfo.Path(jar("plain").toString()))))
  }

  @Test
  fun testLoaderGivesBootLayer() {
    // The boot layer comes back even though any.jar does not exist.
    assertSame(ModuleLayer.boot(), ModuleLayerLoader.Test.moduleLayer(emptyList(), setOf(ModuleInfo.Path("any.jar"))))
  }

  @Test
  fun loadPluginModulesBuildsLayersInOrder() {
    val loader = ModuleLayerLoader.production()
    val base = listOf(loader.moduleLayer(emptyList(), setOf(ModuleInfo.Path(jar("base").toString()))))
    val external = loader.moduleLayer(emptyList(), setOf(ModuleInfo.Path(jar("ext").toString())))
    val dock = loader.moduleLayer(emptyList(), setOf(ModuleInfo.Path(jar("dock").toString())))
    // dock has a jar with no descriptor, api's jar a carries a compiled descriptor named api and
    // asks also for missing, which no jar holds, and impl's descriptor string is not a module-info
    // at all.
    val resolved = mapOf(
      dockLayer to ResolvedPluginLayer(setOf(ModuleFile(dir.resolve("dock.jar"), null)), setOf("dock")),
      apiLayer to ResolvedPluginLayer(setOf(ModuleFile(jar("a"), serializedDescriptor("api"))), setOf("api", "missing")),
      implLayer to ResolvedPluginLayer(setOf(ModuleFile(jar("impl"), "broken")), setOf("impl")))
    // Records each module path passed to the callback, which returns the prebuilt dock layer.
    val dockPaths = ArrayList<Set<ModuleInfo>>()
    fun load(vararg order: LayerSelector) =
      loadPluginModules(loader, resolved, order.toList(), mapOf(implLayer to listOf(external)), base) { dockPaths += it; dock }

    val result = load(dockLayer, apiLayer, implLayer)
    // The callback ran once, only for dock, with its descriptorless file turned into a plain path
    // entry.
    assertEquals(listOf(setOf<ModuleInfo>(ModuleInfo.Path(dir.resolve("dock.jar").toString()))), dockPaths)
    assertSame(dock, result.getValue(dockLayer).layer)
    // missing is dropped, as only modules present in the layer are listed.
    assertEquals(listOf("api"), result.getValue(apiLayer).modules.map { it.name })
    assertEquals(base + boot, result.getValue(apiLayer).layer.parents())
    val impl = result.getValue(implLayer)
    assertEquals(listOf("impl"), impl.modules.map { it.name })
    // impl's parents run base, its external layers, the api layer it reads, then boot.
    assertEquals(base + external + result.getValue(apiLayer).layer + boot, impl.layer.parents())
    // Loaded alone, impl has no api layer among its parents.
    assertEquals(base + external + boot, load(implLayer).getValue(implLayer).layer.parents())
  }
}
