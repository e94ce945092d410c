/*
 * Delivers the reply of one call, passed to handle as message, to the reply object, with the
 * handling picked by an integer operation code fixed at construction. A list with more than one
 * element is read as error fields and wrapped by ApiUtils.toResult, a list with at most one
 * element counts as success, and anything else becomes ApiUtils.createError for the channel. Error
 * results leave through ReplySender.sendResult. Successes leave through ReplySender.sendVoid with
 * MainDispatcher, except for operations 14, 16 and 21, which wrap a value in ApiSuccess and call
 * reply.send directly. The three properties are vals set at construction, so handle keeps no state
 * between calls.
 */
package app.dispatch

import callback.Callback
import messaging.BinaryReply
import reply.ReplySender
import result.ApiResult
import result.ApiSuccess
import result.MainDispatcher
import util.ApiUtils

/** Handles the reply to a Flutter API call selected by [operation] and passes the outcome to [reply]. */
class PigeonMessageHandler(
    val reply: BinaryReply,
    val channel: String,
    val operation: Int,
) : Callback {
  /**
   * Each path through handle that completes makes exactly one send call: either a success send
   * followed by return, or an error ApiResult that falls through to ReplySender.sendResult at the
   * end of its branch. A failed cast throws out of handle before any send is made.
   */
  override fun handle(message: Any?) {
    // The operation code only changes how a success is delivered; the error and non-list paths are
    // identical in every branch. Operations 14, 16 and 21 return a value. Operations 0 to 13, 15,
    // 17 to 20, 22 to 28 and any other code, negatives included, take the void path, so operation
    // 29 or -1 falls into else and behaves exactly like 0.
    when (operation) {
      // Trace for operation 0: listOf("code", "msg", null) has size 3, so an error result is built
      // and sent, while listOf() or listOf(null) has size at most 1, so sendVoid runs and handle
      // returns.
      0 -> {
        // result is only ever built from a PigeonError or from ApiUtils.createError(channel);
        // success paths return before it is assigned, so the sendResult at the end of the branch
        // sees errors alone.
        val result: ApiResult =
            if (message is List<*>) {
              when {
                // More than one element means the reply holds error fields: index 0 is the code
                // and index 1 the message, both cast to non-null String, and index 2 the details,
                // which may be null. A null or non-String code or message makes the cast throw,
                // and nothing is sent.
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  // Zero or one element is a void success: any element present is ignored, and
                  // reply is handed to sendVoid together with MainDispatcher.
                  ReplySender.sendVoid(MainDispatcher, reply)
                  // The return is needed because this branch yields no ApiResult to assign. It
                  // also keeps control from reaching the sendResult below, so the reply gets only
                  // one send.
                  return
                }
              }
            } else {
              // Any message that is not a List, null included, becomes
              // ApiUtils.createError(channel). This is the only place in handle where channel is
              // read, so the error carries the channel given at construction.
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        // Reached only with an error result from one of the two error paths above.
        ReplySender.sendResult(result, reply)
      }
      1 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  // A one-element reply such as listOf(42) still counts as success for this void
                  // operation; the 42 is discarded and never type-checked.
                  ReplySender.sendVoid(MainDispatcher, reply)
                  return
                }
              }
            } else {
              // A Map or String reply takes this path as well, since only a List passes the is
              // check.
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        ReplySender.sendResult(result, reply)
      }
      2 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  ReplySender.sendVoid(MainDispatcher, reply)
                  return
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        ReplySender.sendResult(result, reply)
      }
      3 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  // Size is checked before any element is read, so on this path an empty list
                  // never has an element read.
                  ReplySender.sendVoid(MainDispatcher, reply)
                  return
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        ReplySender.sendResult(result, reply)
      }
      4 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  ReplySender.sendVoid(MainDispatcher, reply)
                  return
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        ReplySender.sendResult(result, reply)
      }
      5 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  // Nothing from the message reaches sendVoid; only MainDispatcher and reply are
                  // passed, so the completed call carries no payload.
                  ReplySender.sendVoid(MainDispatcher, reply)
                  return
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        ReplySender.sendResult(result, reply)
      }
      6 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  ReplySender.sendVoid(MainDispatcher, reply)
                  return
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        ReplySender.sendResult(result, reply)
      }
      7 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  // Error fields keep the same order in every branch: code, message and details,
                  // read from indices 0, 1 and 2.
                  ReplySender.sendVoid(MainDispatcher, reply)
                  return
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        ReplySender.sendResult(result, reply)
      }
      8 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  ReplySender.sendVoid(MainDispatcher, reply)
                  return
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        ReplySender.sendResult(result, reply)
      }
      9 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  ReplySender.sendVoid(MainDispatcher, reply)
                  return
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        ReplySender.sendResult(result, reply)
      }
      10 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  ReplySender.sendVoid(MainDispatcher, reply)
                  return
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        ReplySender.sendResult(result, reply)
      }
      11 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  ReplySender.sendVoid(MainDispatcher, reply)
                  return
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        ReplySender.sendResult(result, reply)
      }
      12 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  ReplySender.sendVoid(MainDispatcher, reply)
                  return
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        ReplySender.sendResult(result, reply)
      }
      13 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  ReplySender.sendVoid(MainDispatcher, reply)
                  return
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        ReplySender.sendResult(result, reply)
      }
      14 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  // Operation 14 returns a value: message[0] is cast to String?, so a null element
                  // is passed on as ApiSuccess(null), and any non-String value throws before
                  // sending. The success goes to reply.send directly, so neither ReplySender nor
                  // MainDispatcher is involved on this path.
                  reply.send(ApiSuccess(message[0] as String?))
                  return
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        ReplySender.sendResult(result, reply)
      }
      15 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  // Operation 15 sits between two value-returning codes but is void: a
                  // single-element reply here is ignored, not sent as ApiSuccess.
                  ReplySender.sendVoid(MainDispatcher, reply)
                  return
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        ReplySender.sendResult(result, reply)
      }
      16 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  // Operation 16 declares a non-null result, so a null element is turned into a
                  // PigeonError with code "null-error" and empty details. Unlike other successes
                  // this case does not return, but falls through to sendResult like any error. For
                  // example, listOf(null) is reported as that error, while listOf(listOf("a",
                  // "b")) is sent as ApiSuccess of the inner list.
                  if (message[0] == null) {
                    ApiUtils.toResult(
                        PigeonError(
                            "null-error",
                            "Flutter api returned null value for non-null return value.",
                            ""))
                  } else {
                    // Only the List type itself is checked at runtime; the String element type is
                    // erased, so a list holding other values still passes this cast.
                    val output = message[0] as List<String>
                    // Sent through reply.send directly, bypassing ReplySender, and the return
                    // skips the sendResult below.
                    reply.send(ApiSuccess(output))
                    return
                  }
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        // Reached by the "null-error" result as well as by the two shared error paths.
        ReplySender.sendResult(result, reply)
      }
      17 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  ReplySender.sendVoid(MainDispatcher, reply)
                  return
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        ReplySender.sendResult(result, reply)
      }
      18 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  ReplySender.sendVoid(MainDispatcher, reply)
                  return
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        ReplySender.sendResult(result, reply)
      }
      19 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  ReplySender.sendVoid(MainDispatcher, reply)
                  return
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        ReplySender.sendResult(result, reply)
      }
      20 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  ReplySender.sendVoid(MainDispatcher, reply)
                  return
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        ReplySender.sendResult(result, reply)
      }
      21 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  // Operation 21 applies the same non-null rule as 16: listOf(null) becomes the
                  // "null-error" PigeonError, which sendResult below delivers.
                  if (message[0] == null) {
                    ApiUtils.toResult(
                        PigeonError(
                            "null-error",
                            "Flutter api returned null value for non-null return value.",
                            ""))
                  } else {
                    // Unlike the list cast in operation 16, this Boolean cast is fully checked at
                    // runtime, so listOf("true") throws here and nothing is sent, while
                    // listOf(true) sends ApiSuccess(true).
                    val output = message[0] as Boolean
                    reply.send(ApiSuccess(output))
                    return
                  }
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        // Carries either a shared error or the "null-error" result built above.
        ReplySender.sendResult(result, reply)
      }
      22 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  ReplySender.sendVoid(MainDispatcher, reply)
                  return
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        ReplySender.sendResult(result, reply)
      }
      23 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  ReplySender.sendVoid(MainDispatcher, reply)
                  return
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        ReplySender.sendResult(result, reply)
      }
      24 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  ReplySender.sendVoid(MainDispatcher, reply)
                  return
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        ReplySender.sendResult(result, reply)
      }
      25 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  // The void path never reads message[0], so listOf(null) here is a success,
                  // whereas under operation 16 or 21 the same reply becomes the "null-error".
                  ReplySender.sendVoid(MainDispatcher, reply)
                  return
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        ReplySender.sendResult(result, reply)
      }
      26 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  ReplySender.sendVoid(MainDispatcher, reply)
                  return
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        ReplySender.sendResult(result, reply)
      }
      27 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  ReplySender.sendVoid(MainDispatcher, reply)
                  return
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        ReplySender.sendResult(result, reply)
      }
      28 -> {
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  ReplySender.sendVoid(MainDispatcher, reply)
                  return
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        ReplySender.sendResult(result, reply)
      }
      else -> {
        // Fallback for any code outside 0 to 28: it handles the reply the same way as operation 0,
        // so an unknown code still completes the call through sendVoid rather than as an error.
        val result: ApiResult =
            if (message is List<*>) {
              when {
                message.size > 1 -> {
                  ApiUtils.toResult(
                      PigeonError(
                          message[0] as String, message[1] as String, message[2] as String?))
                }
                else -> {
                  ReplySender.sendVoid(MainDispatcher, reply)
                  return
                }
              }
            } else {
              ApiUtils.toResult(ApiUtils.createError(channel))
            }
        // As in every branch, this sendResult is reached only with an error result; all successes
        // have already returned.
        ReplySender.sendResult(result, reply)
      }
    }
  }
}
