/*
 * Serves as the computeIfAbsent mapping function for the layer cache, building a layer from the
 * parents and module path captured at construction.
 */
package fleet.codecache

import fleet.util.modules.ModuleInfo

internal class MemoizedLayerLookup(private val moduleLayerLoader: ModuleLayerLoader,
                                   private val parentLayers: List<ModuleLayer>,
                                   private val modulePath: Set<ModuleInfo>) : (MemoizedKey) -> ModuleLayer {
  override fun invoke(memoizedKey: MemoizedKey): ModuleLayer {
    // The key argument is ignored; the captured values are assumed to match it, which the caching
    // loader ensures by building both from the same inputs.
    return moduleLayerLoader.moduleLayer(parentLayers, modulePath)
  }
}
