/*
 * Builds one module layer per plugin layer selector and collects the modules each layer holds. A
 * loader can be wrapped in a thread-safe cache keyed by parents and module path. Descriptors that
 * fail to deserialize fall back to a path-only module description.
 */
@file:JvmName("ModuleLayerLoaderKt")

package fleet.codecache

import fleet.bundles.LayerSelector
import fleet.bundles.ResolvedPluginLayer
import fleet.bundles.dockLayer
import fleet.bundles.internalReadability
import fleet.util.modules.ModuleInfo
import fleet.util.modules.ModuleLayers
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.optionals.getOrNull
import org.slf4j.Logger

internal val logger: Logger by lazy { createLogger() }

// Caches one module layer per combination of parent layers and module path.
internal fun ModuleLayerLoader.memoizing(): ModuleLayerLoader {
  // A concurrent map, so the cache can be shared across threads and computeIfAbsent builds at most
  // one layer per key.
  val layerByKey = ConcurrentHashMap<MemoizedKey, ModuleLayer>()
  return ModuleLayerLoader { parentLayers, modulePath ->
    val key = MemoizedKey(parentLayers, modulePath)
    layerByKey.computeIfAbsent(key, MemoizedLayerLookup(this, parentLayers, modulePath))
  }
}

fun loadPluginModules(moduleLayerLoader: ModuleLayerLoader,
                      resolvedLayers: Map<LayerSelector, ResolvedPluginLayer>,
                      sortedSelectors: List<LayerSelector>,
                      externalDependencies: Map<LayerSelector, List<ModuleLayer>>,
                      baseLayers: List<ModuleLayer>,
                      loadDockModuleLayer: (Set<ModuleInfo>) -> ModuleLayer)
  : Map<LayerSelector, PluginModules> {
  val result = HashMap<LayerSelector, PluginModules>(sortedSelectors.size)
  // Order matters: a selector can read internal dependencies only if they were loaded earlier in
  // this list.
  sortedSelectors.forEach { selector ->
    resolvedLayers[selector]?.let { resolvedPluginLayer ->
      val layer =
        if (selector == dockLayer) {
          val moduleInfos = moduleInfos(resolvedPluginLayer)
          loadDockModuleLayer(moduleInfos)
        } else {
          // Dependencies not yet in the result, or with no entry, are silently dropped by
          // mapNotNull, so an unsorted list yields layers with fewer parents.
          val internalDependencies = internalReadability[selector]?.mapNotNull { result[it]?.layer }.orEmpty()
          val external = externalDependencies[selector].orEmpty()
          val moduleInfos = moduleInfos(resolvedPluginLayer)
          // Parent order is base layers first, then external layers, then internal ones.
          moduleLayerLoader.moduleLayer(baseLayers + external + internalDependencies, moduleInfos)
        }

      // Module names the layer cannot find are skipped, so the module list may be shorter than the
      // resolved names.
      val modules = resolvedPluginLayer.modules.mapNotNull { moduleName -> layer.findModule(moduleName).getOrNull() }

      result[selector] = PluginModules(modules, layer)
    }
  }
  return result
}

private fun moduleInfos(resolvedPluginLayer: ResolvedPluginLayer): Set<ModuleInfo> =
  resolvedPluginLayer.modulePath
    .mapTo(HashSet<ModuleInfo>(resolvedPluginLayer.modulePath.size)) { moduleFile ->
      val descriptor = moduleFile.serializedModuleDescriptor
      val path = moduleFile.path.toString()
        // Files without a serialized descriptor are described by path alone.
        if (descriptor != null) {
          runCatching {
            ModuleInfo.WithDescriptor(
              ModuleLayers.deserializeModuleDescriptor(descriptor),
              path
            )
          }.getOrElse { e ->
            logger.warn("$e: Cannot deserialize descriptor for $resolvedPluginLayer")
            // A bad descriptor is logged and degraded to a path-only entry rather than failing the
            // whole layer.
            ModuleInfo.Path(path)
          }
        }
        else
          ModuleInfo.Path(path)
    }
