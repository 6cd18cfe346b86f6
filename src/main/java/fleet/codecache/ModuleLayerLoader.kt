/*
 * Defines how a module layer is built from parent layers and a module path, with a test loader and
 * a cached production loader that reports module finder warnings and errors through the logger.
 */
package fleet.codecache

import fleet.util.modules.FleetModuleFinderLogger
import fleet.util.modules.ModuleInfo
import fleet.util.modules.ModuleLayers
import java.util.function.Supplier

fun interface ModuleLayerLoader {
  fun moduleLayer(parentLayers: List<ModuleLayer>, modulePath: Set<ModuleInfo>): ModuleLayer

  companion object {
    /**
     * Always returns the boot layer, whatever the inputs.
     */
    val Test: ModuleLayerLoader = ModuleLayerLoader { _, _ -> ModuleLayer.boot() }
    /**
     * Each call makes a fresh cache, so layers are reused only through the same returned loader.
     */
    fun production(): ModuleLayerLoader =
      ModuleLayerLoader { parentLayers, modulePath ->
        ModuleLayers.moduleLayer(parentLayers, modulePath, moduleFinderLogger)
      }.memoizing()

    private val moduleFinderLogger = object : FleetModuleFinderLogger {
      override fun warn(message: Supplier<String>) {
        logger.warn(message.get())
      }

      override fun error(t: Throwable?, message: Supplier<String>) {
        logger.error(message.get(), t)
      }
    }
  }
}
