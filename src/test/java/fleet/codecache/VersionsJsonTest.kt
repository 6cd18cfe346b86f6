/*
 * Checks the JSON shape of the versions query and response: a query encodes as a single query
 * field, a response decodes nested updates, and a query lacking that field fails.
 */
package fleet.codecache

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class VersionsJsonTest {
  @Test
  fun queryAndAnswerRoundTrip() {
    // QuotedNameTransform wraps each id in double quotes, which appear escaped in the encoded
    // JSON.
    val query = VersionsQuery("{ versions(ids: [${listOf("a", "b").joinToString(",", transform = QuotedNameTransform)}]) }")
    assertEquals("""{"query":"{ versions(ids: [\"a\",\"b\"]) }"}""", Json.encodeToString(query))

    val full = """{"data":{"updates":{"total":2,"updates":[{"xmlId":"a","version":"1.0"},{"xmlId":"b","version":"2.1"}]}}}"""
    assertEquals(VersionsList(2, listOf(VersionInfo("a", "1.0"), VersionInfo("b", "2.1"))),
                 Json.decodeFromString<VersionsResponse>(full).data.updates)
    // An empty updates object decodes to total 0 and no entries.
    assertEquals(VersionsList(0, emptyList()), Json.decodeFromString<VersionsResponse>("""{"data":{"updates":{}}}""").data.updates)
    assertFailsWith<SerializationException> { Json.decodeFromString<VersionsQuery>("{}") }
  }
}
