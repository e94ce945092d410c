package app.util

import app.dispatch.PigeonError
import app.runtime.ErrorOutcome

/** Builds the failures that the reply handlers report. */
object ApiUtils {
    /** The failed outcome holding [error]. */
    fun wrapError(error: Throwable): ErrorOutcome = ErrorOutcome(error)

    /** The error for a reply on channel [name] that could not be read as a reply envelope. */
    fun connectionError(name: String): PigeonError =
        PigeonError("channel-error", "No reply could be read on channel '$name'.", "")
}
