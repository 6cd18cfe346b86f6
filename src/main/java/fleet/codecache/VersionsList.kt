/*
 * Serializable total count plus a list of VersionInfo entries; when a field is missing on
 * decoding, it falls back to zero or to an empty list.
 */
package fleet.codecache

import kotlinx.serialization.Serializable

@Serializable
internal data class VersionsList(
  val total: Int = 0,
  val updates: List<VersionInfo> = emptyList()
)
