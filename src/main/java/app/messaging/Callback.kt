/*
 * A generic one-method receiver for one reply of type T.
 */
package app.messaging

/** Receives the reply of one call made to the Flutter side. */
interface Callback<T> {
    fun accept(reply: T)
}
