/*
 * Forwards to app.reply.ReplySender under this package's names. BinaryReply and ApiResult are
 * aliases of the app types, so every argument passes through unchanged.
 */
package reply

import java.util.concurrent.Executor
import messaging.BinaryReply
import result.ApiResult

/** Hands the outcome of a call to its receiver, through [app.reply.ReplySender]. */
object ReplySender {
  /** Posts a success with no value through [dispatcher], so that [reply] hears it on its thread. */
  fun sendVoid(dispatcher: Executor, reply: BinaryReply) {
    app.reply.ReplySender.sendSuccess(dispatcher, reply)
  }

  /** Hands [result] to [reply] on the calling thread. */
  fun sendResult(result: ApiResult, reply: BinaryReply) {
    app.reply.ReplySender.sendResult(result, reply)
  }
}
