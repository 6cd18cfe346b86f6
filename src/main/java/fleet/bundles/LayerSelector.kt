package fleet.bundles

/**
 * Names one layer of a plugin.
 */
data class LayerSelector(val name: String)

/**
 * Data class equality means LayerSelector("api") equals apiLayer, so map keys match by name.
 */
val dockLayer = LayerSelector("dock")
val apiLayer = LayerSelector("api")
val implLayer = LayerSelector("impl")

/**
 * The layers of the same plugin that each layer reads.
 */
val internalReadability: Map<LayerSelector, List<LayerSelector>> = mapOf(implLayer to listOf(apiLayer))
