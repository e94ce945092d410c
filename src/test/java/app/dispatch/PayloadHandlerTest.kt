/*
 * Checks PayloadHandler's three reply paths, in order, against one Recorder. An empty list must
 * yield a success heard on another thread. An error list must yield a PigeonError, and a non-list
 * the channel error naming the handler's channel.
 */
package app.dispatch

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class PayloadHandlerTest {
    @Test
    fun reportsSuccessErrorAndChannelError() {
        val listener = Recorder()
        val handler = PayloadHandler(listener, "app.payload", 3)

        handler.accept(listOf<Any?>())
        assertNull(listener.next(onCaller = false).error)

        handler.accept(listOf("E1", "bad input", null))
        assertEquals(listOf("E1", "bad input", null), listener.nextError())

        handler.accept("not a list")
        assertEquals(
            listOf("channel-error", "No reply could be read on channel 'app.payload'.", ""),
            listener.nextError())
    }
}
