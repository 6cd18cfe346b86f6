package fleet.codecache

/**
 * The modules found in a plugin's layer, and the layer.
 */
data class PluginModules(val modules: List<Module>, val layer: ModuleLayer)
