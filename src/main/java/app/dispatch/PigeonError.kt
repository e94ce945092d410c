package app.dispatch

/**
 * An error reported for a call made to the Flutter side: its [code], [message] and optional
 * [details].
 */
class PigeonError(@JvmField val code: String, override val message: String?, @JvmField val details: Any?) :
    Throwable(message)
