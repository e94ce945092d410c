package result

import app.runtime.dispatchExec
import java.util.concurrent.Executor

/** Runs tasks on the program's one main thread, that of [dispatchExec]. */
object MainDispatcher : Executor by dispatchExec.mainExecutor
