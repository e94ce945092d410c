package result

import app.runtime.ErrorOutcome

/**
 * The outcome of a call: a success when its error is null, or a failure holding its error. A
 * success that carries a value is an [ApiSuccess].
 */
typealias ApiResult = ErrorOutcome

/** The successful [ApiResult] of a call, with its [value] (null allowed). */
class ApiSuccess(@JvmField val value: Any?) : ErrorOutcome(null)
