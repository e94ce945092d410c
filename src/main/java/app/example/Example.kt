/*
 * Feeds sample replies to both reply handlers and prints each outcome they report, then waits
 * until all have arrived. Every reply gets a fresh handler, and `printer` builds its listener: the
 * listener labels the line and counts down the one latch that all the calls share. `describe`
 * turns an outcome into text. Some outcomes are posted to another thread after the call returns,
 * so `main` must await the latch before it exits.
 */
package app.example

import app.dispatch.PayloadHandler
import app.dispatch.PigeonError
import app.dispatch.PigeonMessageHandler
import app.listener.BinaryReply
import app.runtime.ErrorOutcome
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import result.ApiSuccess

/**
 * Does a caller's part for both reply handlers: hands each a few replies, as the Flutter side
 * would send them, and prints every outcome it reports.
 */
fun main() {
    // An empty list, a three-item error list and a non-list cover the success, failure and
    // channel-error paths.
    val payloadReplies = listOf(listOf<Any?>(), listOf("E1", "bad input", null), "not a list")
    val pigeonReplies = listOf(
        3 to listOf<Any?>(),
        3 to listOf("E2", "denied", "no access"),
        3 to 42,
        14 to listOf("hello"),
        16 to listOf(listOf("a", "b")),
        16 to listOf(null),
        21 to listOf(true),
    )
    // One count per reply; if any outcome is never reported, await returns false and check throws.
    val printed = CountDownLatch(payloadReplies.size + pigeonReplies.size)
    fun printer(call: String) = BinaryReply { outcome ->
        println("$call -> ${describe(outcome)}")
        printed.countDown()
    }

    for (reply in payloadReplies) {
        PayloadHandler(printer("payload $reply"), "app.example.payload", 0).accept(reply)
    }
    for ((operation, reply) in pigeonReplies) {
        PigeonMessageHandler(printer("operation $operation $reply"), "app.example.pigeon", operation)
            .handle(reply)
    }
    // Successes arrive on the main thread, after the calls above have returned.
    check(printed.await(5, TimeUnit.SECONDS)) { "not every outcome arrived" }
}

private fun describe(outcome: ErrorOutcome): String {
    val error = outcome.error
    // PigeonError is tested first so that its code and details are printed; a plain success from
    // sendSuccess is not an ApiSuccess and has no value.
    return when {
        error is PigeonError -> "failure ${error.code}: ${error.message} (details: ${error.details})"
        error != null -> "failure $error"
        outcome is ApiSuccess -> "success ${outcome.value}"
        else -> "success"
    }
}
