/*
 * Records each outcome a handler reports, paired with the thread that delivered it, so tests can
 * check both the value and how it was delivered. Outcomes may arrive from any thread, so a
 * blocking queue hands them in order to `next`.
 */
package app.dispatch

import app.listener.BinaryReply
import app.runtime.ErrorOutcome
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.fail

/** A listener that records each outcome it hears, with the thread that it heard it on. */
class Recorder : BinaryReply {
    private val heard = LinkedBlockingQueue<Pair<ErrorOutcome, Thread>>()

    override fun send(outcome: ErrorOutcome) {
        heard.add(outcome to Thread.currentThread())
    }

    /** The next outcome, which must be heard on the caller's thread if [onCaller], else on another. */
    fun next(onCaller: Boolean): ErrorOutcome {
        val (outcome, thread) = heard.poll(5, TimeUnit.SECONDS) ?: fail("no outcome heard")
        // Threads are compared by identity: true means the outcome was sent during the handler
        // call itself, false means it came from another thread.
        assertEquals(onCaller, thread === Thread.currentThread())
        return outcome
    }

    /** The code, message and details of the next outcome, a failure heard on the caller's thread. */
    fun nextError(): List<Any?> {
        // The cast fails the test if the failure holds anything other than a PigeonError.
        val error = next(onCaller = true).error as PigeonError
        return listOf(error.code, error.message, error.details)
    }
}
