/*
 * Delivers outcomes to a listener in two ways. A success is posted through an executor and reaches
 * the listener later, on that executor's thread. An outcome handed over whole passes straight
 * through on the caller's thread.
 */
package app.reply

import app.listener.BinaryReply
import app.runtime.ErrorOutcome
import java.util.concurrent.Executor

/** Hands the outcome of a call to its listener. */
object ReplySender {
    /** Posts a success through [executor], so that [listener] hears it on the executor's thread. */
    fun sendSuccess(executor: Executor, listener: BinaryReply) {
        executor.execute { listener.send(ErrorOutcome(null)) }
    }

    /** Hands [outcome] to [listener] on the calling thread. */
    fun sendResult(outcome: ErrorOutcome, listener: BinaryReply) {
        listener.send(outcome)
    }
}
