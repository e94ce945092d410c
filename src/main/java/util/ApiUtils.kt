package util

import app.dispatch.PigeonError
import result.ApiResult

/** Builds the failures that the reply handlers report, through [app.util.ApiUtils]. */
object ApiUtils {
  /** The failed result holding [error]. */
  fun toResult(error: Throwable): ApiResult = app.util.ApiUtils.wrapError(error)

  /** The channel error for [channel]. */
  fun createError(channel: String): PigeonError = app.util.ApiUtils.connectionError(channel)
}
