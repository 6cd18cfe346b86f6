package fleet.util.modules

import java.lang.module.ModuleDescriptor

/**
 * One entry of a module path: the file holding a module, with the module's descriptor when it is known.
 */
sealed interface ModuleInfo {
  val path: String

  /**
   * This descriptor replaces the one the file itself would give.
   */
  data class WithDescriptor(val descriptor: ModuleDescriptor, override val path: String) : ModuleInfo

  data class Path(override val path: String) : ModuleInfo
}
