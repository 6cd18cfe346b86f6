package fleet.util.modules

import java.util.function.Supplier

/**
 * Receives what goes wrong while module path entries are read.
 */
interface FleetModuleFinderLogger {
  fun warn(message: Supplier<String>)

  /**
   * t is null when there is no exception to report.
   */
  fun error(t: Throwable?, message: Supplier<String>)
}
