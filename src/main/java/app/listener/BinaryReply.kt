/*
 * A one-method listener that call outcomes are delivered to.
 */
package app.listener

import app.runtime.ErrorOutcome

/** Hears the outcome of one call made to the Flutter side. */
fun interface BinaryReply {
    fun send(outcome: ErrorOutcome)
}
