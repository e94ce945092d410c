package app.runtime

/** The outcome of a call: a success when [error] is null, or a failure holding its [error]. */
open class ErrorOutcome(@JvmField val error: Throwable?)
