/*
 * Creates the SLF4J logger named fleet.codecache for code cache classes.
 */
package fleet.codecache

import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal fun createLogger(): Logger = LoggerFactory.getLogger("fleet.codecache")
