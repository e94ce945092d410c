/*
 * A one-method receiver for a reply envelope of any type, null allowed.
 */
package callback

/** Receives the reply envelope of one call made to the Flutter side. */
interface Callback {
  fun handle(message: Any?)
}
