/*
 * Key for the layer cache: equal parent lists and module paths share one layer.
 */
package fleet.codecache

import fleet.util.modules.ModuleInfo

data class MemoizedKey(val parents: List<ModuleLayer>,
                       val modulePath: Set<ModuleInfo>)
