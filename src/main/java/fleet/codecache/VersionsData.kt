/*
 * Serializable wrapper that nests a VersionsList one level down under the key updates.
 */
package fleet.codecache

import kotlinx.serialization.Serializable

@Serializable
internal data class VersionsData(
  val updates: VersionsList
)
