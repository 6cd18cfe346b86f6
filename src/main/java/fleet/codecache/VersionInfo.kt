/*
 * Serializable pair of an XML identifier and a version string.
 */
package fleet.codecache

import kotlinx.serialization.Serializable

@Serializable
data class VersionInfo(val xmlId: String, val version: String)
