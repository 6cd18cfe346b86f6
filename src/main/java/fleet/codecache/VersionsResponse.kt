/*
 * Serializable response wrapper whose single property, data, holds a VersionsData value.
 */
package fleet.codecache

import kotlinx.serialization.Serializable

@Serializable
internal data class VersionsResponse(
  val data: VersionsData
)
