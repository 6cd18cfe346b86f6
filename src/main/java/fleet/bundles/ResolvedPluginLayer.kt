package fleet.bundles

import java.nio.file.Path

/**
 * A file of a layer's module path, with its module-info.class Base64-encoded when known.
 */
data class ModuleFile(val path: Path, val serializedModuleDescriptor: String?)

/**
 * A layer's module path and the names of the modules to find in it.
 */
data class ResolvedPluginLayer(val modulePath: Set<ModuleFile>, val modules: Set<String>)
