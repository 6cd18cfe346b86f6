/*
 * Serializable holder for a single query string, encoded as an object with one query field.
 */
package fleet.codecache

import kotlinx.serialization.Serializable

@Serializable
internal data class VersionsQuery(
  val query: String
)
