package fleet.util.modules

import java.lang.module.Configuration
import java.lang.module.ModuleDescriptor
import java.lang.module.ModuleFinder
import java.lang.module.ModuleReader
import java.lang.module.ModuleReference
import java.nio.ByteBuffer
import java.util.Base64
import java.util.Optional

object ModuleLayers {
  /**
   * Reads a module-info.class whose bytes come Base64-encoded.
   */
  fun deserializeModuleDescriptor(serialized: String): ModuleDescriptor =
    ModuleDescriptor.read(ByteBuffer.wrap(Base64.getDecoder().decode(serialized)))

  /**
   * Defines one layer over the parent layers, then the boot layer, with every module of the module path as a root.
   * An entry that cannot be read is reported and left out.
   */
  fun moduleLayer(parentLayers: List<ModuleLayer>,
                  modulePath: Set<ModuleInfo>,
                  logger: FleetModuleFinderLogger): ModuleLayer {
    // A failing entry is logged and dropped. If two entries give one module name, associateBy
    // keeps the last.
    val references = modulePath.mapNotNull { info ->
      runCatching { moduleReference(info) }.getOrElse { e ->
        logger.error(e) { "Cannot read module ${info.path}" }
        null
      }
    }.associateBy { it.descriptor().name() }
    val finder = object : ModuleFinder {
      override fun find(name: String): Optional<ModuleReference> = Optional.ofNullable(references[name])
      override fun findAll(): Set<ModuleReference> = references.values.toSet()
    }
    // Boot always comes last, and appears once even when a parent list already holds it.
    val parents = (parentLayers + ModuleLayer.boot()).distinct()
    // Every module found is a root. With an empty after-finder, a dependency missing from these
    // references and the parents makes resolve throw.
    val configuration = Configuration.resolve(finder, parents.map { it.configuration() }, ModuleFinder.of(), references.keys)
    return ModuleLayer.defineModulesWithOneLoader(configuration, parents, ClassLoader.getSystemClassLoader()).layer()
  }

  private fun moduleReference(info: ModuleInfo): ModuleReference {
    // single() throws unless the file holds exactly one module, so an absent file fails here and
    // is skipped.
    val found = ModuleFinder.of(java.nio.file.Path.of(info.path)).findAll().single()
    return when (info) {
      is ModuleInfo.Path -> found
      is ModuleInfo.WithDescriptor -> object : ModuleReference(info.descriptor, found.location().orElse(null)) {
        // Content is still read from the file, and only the descriptor differs.
        override fun open(): ModuleReader = found.open()
      }
    }
  }
}
