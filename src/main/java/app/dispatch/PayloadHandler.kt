/*
 * Turns a raw reply object into either a success or an error notification for one BinaryReply
 * listener. The accept method looks only at the reply's shape. A List of at most one element goes
 * to ReplySender.sendSuccess on the dispatcher's main executor. A longer List is unpacked into a
 * PigeonError, and any other value, including null, becomes ApiUtils.connectionError(name). Both
 * error cases are wrapped by ApiUtils.wrapError into an ErrorOutcome and delivered through
 * ReplySender.sendResult, and the handler holds no mutable state beyond its three constructor
 * fields.
 */
package app.dispatch

import app.listener.BinaryReply
import app.messaging.Callback
import app.reply.ReplySender
import app.runtime.ErrorOutcome
import app.runtime.dispatchExec
import app.util.ApiUtils

/**
 * Handles a reply for [listener]: a list with more than one element carries an error
 * (code, message, details), a shorter list is a success, and any other reply is
 * reported as an error for [name].
 */
class PayloadHandler(@JvmField val listener: BinaryReply, @JvmField val name: String, @JvmField val kind: Int) :
    Callback<Any?> {
    /**
     * Runs once per delivered reply and selects a branch by kind. All fourteen branches (0 through
     * 12 plus else) perform the same steps, so any change to how replies are read has to be
     * repeated in every one of them.
     */
    override fun accept(reply: Any?) {
        // The main executor is read before branching but is passed only to sendSuccess; the error
        // path hands its outcome to sendResult without an executor.
        val mainExec = dispatchExec.mainExecutor
        when(kind) {
            0 -> {
                val result: ErrorOutcome
                // A null reply fails this type check, so it takes the connection-error path rather
                // than counting as success.
                if (reply is List<*>) {
                    // Both an empty list and a one-element list count as success, and neither
                    // element is read. For example, listOf() and listOf(null) both end here.
                    if (reply.size <= 1) {
                        ReplySender.sendSuccess(mainExec, listener)
                        // Returning here skips the shared sendResult call at the end of the
                        // branch, so a success never builds an ErrorOutcome.
                        return
                    }

                    // The error list is positional: index 0 is the code and index 1 the message.
                    // Both are cast to non-null String, so a null or non-String value there throws
                    // here instead of reaching the listener.
                    val errorCode = reply[0] as String
                    val errorMessage = reply[1] as String
                    // Details are cast to a nullable String, so a null third element is accepted.
                    // Index 2 is always read on this path, so an error list needs at least three
                    // elements.
                    val errorDetails = reply[2] as String?
                    result = ApiUtils.wrapError(PigeonError(errorCode, errorMessage, errorDetails))
                }
                else {
                    // Example: a reply of the string "x" or of null produces
                    // connectionError(name), so the resulting error is built from the name given
                    // at construction rather than from the reply.
                    result = ApiUtils.wrapError(ApiUtils.connectionError(name))
                }
                // Reached only in the two error cases. The result val is assigned exactly once in
                // either arm of the if, which is why it can be declared without an initializer.
                ReplySender.sendResult(result, listener)
            }
            1 -> {
                val result: ErrorOutcome
                if (reply is List<*>) {
                    if (reply.size <= 1) {
                        ReplySender.sendSuccess(mainExec, listener)
                        return
                    }

                    // Example: listOf("E42", "timeout", "retry later") has size 3, so it skips the
                    // success return and yields PigeonError("E42", "timeout", "retry later").
                    val errorCode = reply[0] as String
                    val errorMessage = reply[1] as String
                    val errorDetails = reply[2] as String?
                    result = ApiUtils.wrapError(PigeonError(errorCode, errorMessage, errorDetails))
                }
                else {
                    result = ApiUtils.wrapError(ApiUtils.connectionError(name))
                }

                ReplySender.sendResult(result, listener)
            }
            2 -> {
                val result: ErrorOutcome
                if (reply is List<*>) {
                    if (reply.size <= 1) {
                        ReplySender.sendSuccess(mainExec, listener)
                        return
                    }

                    val errorCode = reply[0] as String
                    val errorMessage = reply[1] as String
                    val errorDetails = reply[2] as String?
                    result = ApiUtils.wrapError(PigeonError(errorCode, errorMessage, errorDetails))
                }
                else {
                    result = ApiUtils.wrapError(ApiUtils.connectionError(name))
                }
                ReplySender.sendResult(result, listener)
            }
            3 -> {
                val result: ErrorOutcome
                if (reply is List<*>) {
                    if (reply.size <= 1) {
                        // Example: listOf("ok") has size 1, so sendSuccess runs even though the
                        // element holds a value; whatever a one-element reply carries is not
                        // forwarded to the listener.
                        ReplySender.sendSuccess(mainExec, listener)
                        return
                    }

                    val errorCode = reply[0] as String
                    val errorMessage = reply[1] as String
                    val errorDetails = reply[2] as String?
                    result = ApiUtils.wrapError(PigeonError(errorCode, errorMessage, errorDetails))
                }
                else {
                    result = ApiUtils.wrapError(ApiUtils.connectionError(name))
                }
                ReplySender.sendResult(result, listener)
            }
            4 -> {
                val result: ErrorOutcome
                if (reply is List<*>) {
                    if (reply.size <= 1) {
                        ReplySender.sendSuccess(mainExec, listener)
                        return
                    }

                    val errorCode = reply[0] as String
                    val errorMessage = reply[1] as String
                    // Example: listOf("E1", "bad", null) gives an error whose details are null,
                    // while listOf("E1", "bad", 7) throws at this cast because 7 is not a String.
                    val errorDetails = reply[2] as String?
                    result = ApiUtils.wrapError(PigeonError(errorCode, errorMessage, errorDetails))
                }
                else {
                    result = ApiUtils.wrapError(ApiUtils.connectionError(name))
                }
                ReplySender.sendResult(result, listener)
            }
            5 -> {
                val result: ErrorOutcome
                if (reply is List<*>) {
                    if (reply.size <= 1) {
                        ReplySender.sendSuccess(mainExec, listener)
                        return
                    }

                    val errorCode = reply[0] as String
                    val errorMessage = reply[1] as String
                    val errorDetails = reply[2] as String?
                    result = ApiUtils.wrapError(PigeonError(errorCode, errorMessage, errorDetails))
                }
                else {
                    result = ApiUtils.wrapError(ApiUtils.connectionError(name))
                }
                ReplySender.sendResult(result, listener)
            }
            6 -> {
                val result: ErrorOutcome
                if (reply is List<*>) {
                    if (reply.size <= 1) {
                        ReplySender.sendSuccess(mainExec, listener)
                        return
                    }

                    val errorCode = reply[0] as String
                    val errorMessage = reply[1] as String
                    val errorDetails = reply[2] as String?
                    result = ApiUtils.wrapError(PigeonError(errorCode, errorMessage, errorDetails))
                }
                else {
                    // Any non-List reply, such as a Map or a bare String, is treated as a failed
                    // connection no matter what it contains; its content is never inspected.
                    result = ApiUtils.wrapError(ApiUtils.connectionError(name))
                }
                ReplySender.sendResult(result, listener)
            }
            7 -> {
                val result: ErrorOutcome
                if (reply is List<*>) {
                    if (reply.size <= 1) {
                        ReplySender.sendSuccess(mainExec, listener)
                        return
                    }

                    val errorCode = reply[0] as String
                    val errorMessage = reply[1] as String
                    val errorDetails = reply[2] as String?
                    result = ApiUtils.wrapError(PigeonError(errorCode, errorMessage, errorDetails))
                }
                else {
                    result = ApiUtils.wrapError(ApiUtils.connectionError(name))
                }
                ReplySender.sendResult(result, listener)
            }
            8 -> {
                val result: ErrorOutcome
                if (reply is List<*>) {
                    if (reply.size <= 1) {
                        ReplySender.sendSuccess(mainExec, listener)
                        return
                    }

                    val errorCode = reply[0] as String
                    val errorMessage = reply[1] as String
                    val errorDetails = reply[2] as String?
                    result = ApiUtils.wrapError(PigeonError(errorCode, errorMessage, errorDetails))
                }
                else {
                    result = ApiUtils.wrapError(ApiUtils.connectionError(name))
                }
                ReplySender.sendResult(result, listener)
            }
            9 -> {
                val result: ErrorOutcome
                if (reply is List<*>) {
                    if (reply.size <= 1) {
                        ReplySender.sendSuccess(mainExec, listener)
                        return
                    }

                    val errorCode = reply[0] as String
                    val errorMessage = reply[1] as String
                    val errorDetails = reply[2] as String?
                    result = ApiUtils.wrapError(PigeonError(errorCode, errorMessage, errorDetails))
                }
                else {
                    result = ApiUtils.wrapError(ApiUtils.connectionError(name))
                }
                // The ErrorOutcome comes from wrapError in both error cases, so the listener sees
                // the same outcome type whether the failure came from the reply list or from the
                // connection.
                ReplySender.sendResult(result, listener)
            }
            10 -> {
                val result: ErrorOutcome
                if (reply is List<*>) {
                    if (reply.size <= 1) {
                        ReplySender.sendSuccess(mainExec, listener)
                        return
                    }

                    val errorCode = reply[0] as String
                    val errorMessage = reply[1] as String
                    val errorDetails = reply[2] as String?
                    result = ApiUtils.wrapError(PigeonError(errorCode, errorMessage, errorDetails))
                }
                else {
                    result = ApiUtils.wrapError(ApiUtils.connectionError(name))
                }
                ReplySender.sendResult(result, listener)
            }
            11 -> {
                val result: ErrorOutcome
                if (reply is List<*>) {
                    if (reply.size <= 1) {
                        ReplySender.sendSuccess(mainExec, listener)
                        return
                    }

                    val errorCode = reply[0] as String
                    val errorMessage = reply[1] as String
                    val errorDetails = reply[2] as String?
                    result = ApiUtils.wrapError(PigeonError(errorCode, errorMessage, errorDetails))
                }
                else {
                    result = ApiUtils.wrapError(ApiUtils.connectionError(name))
                }
                ReplySender.sendResult(result, listener)
            }
            12 -> {
                val result: ErrorOutcome
                if (reply is List<*>) {
                    if (reply.size <= 1) {
                        ReplySender.sendSuccess(mainExec, listener)
                        return
                    }

                    val errorCode = reply[0] as String
                    val errorMessage = reply[1] as String
                    val errorDetails = reply[2] as String?
                    result = ApiUtils.wrapError(PigeonError(errorCode, errorMessage, errorDetails))
                }
                else {
                    result = ApiUtils.wrapError(ApiUtils.connectionError(name))
                }
                ReplySender.sendResult(result, listener)
            }
            else -> {
                // Any kind value outside 0 to 12, including negative ones, lands here and is
                // handled the same way as the numbered branches.
                val result: ErrorOutcome
                if (reply is List<*>) {
                    if (reply.size <= 1) {
                        ReplySender.sendSuccess(mainExec, listener)
                        return
                    }

                    val errorCode = reply[0] as String
                    val errorMessage = reply[1] as String
                    val errorDetails = reply[2] as String?
                    result = ApiUtils.wrapError(PigeonError(errorCode, errorMessage, errorDetails))
                }
                else {
                    result = ApiUtils.wrapError(ApiUtils.connectionError(name))
                }
                // This is the last step for both error shapes in the fallback branch. Nothing runs
                // after it, so no branch sends both a success and an error for the same reply.
                ReplySender.sendResult(result, listener)
            }
        }
    }
}
