/*
 * Checks PigeonMessageHandler for four operation numbers, building a fresh handler for each call
 * that reports into the shared Recorder. Void operation 3 must post its success to another thread.
 * Operations that return a value must deliver an ApiSuccess on the caller's thread. Operation 14
 * accepts a null value, while 16 and 21 must turn a null into the null-error failure.
 */
package app.dispatch

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import result.ApiSuccess

class PigeonMessageHandlerTest {
  private val reply = Recorder()
  private val nullError =
      listOf("null-error", "Flutter api returned null value for non-null return value.", "")

  private fun handle(operation: Int, message: Any?) =
      PigeonMessageHandler(reply, "app.pigeon", operation).handle(message)

  /**
   * The cast throws if the outcome is a failure rather than an ApiSuccess, which fails the test.
   */
  private fun nextValue(): Any? = (reply.next(onCaller = true) as ApiSuccess).value

  @Test
  fun voidOperation() {
    handle(3, listOf(null))
    assertNull(reply.next(onCaller = false).error)

    handle(3, listOf("E1", "bad input", "why"))
    assertEquals(listOf("E1", "bad input", "why"), reply.nextError())

    handle(3, null)
    assertEquals(
        listOf("channel-error", "No reply could be read on channel 'app.pigeon'.", ""),
        reply.nextError())
  }

  @Test
  fun nullableStringOperation() {
    handle(14, listOf("text"))
    assertEquals("text", nextValue())

    handle(14, listOf(null))
    assertNull(nextValue())
  }

  @Test
  fun listOperation() {
    handle(16, listOf(listOf("a", "b")))
    assertEquals(listOf("a", "b"), nextValue())

    handle(16, listOf(null))
    assertEquals(nullError, reply.nextError())
  }

  @Test
  fun booleanOperation() {
    handle(21, listOf(true))
    assertEquals(true, nextValue())

    handle(21, listOf(null))
    assertEquals(nullError, reply.nextError())
  }
}
