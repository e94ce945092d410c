package app.runtime

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** The executors that outcomes are posted through. */
class DispatchExecutors(@JvmField val mainExecutor: Executor)

/**
 * The program's executors: [DispatchExecutors.mainExecutor] runs each task in turn on the one
 * main thread, a daemon thread that never keeps the JVM alive.
 */
@JvmField
val dispatchExec = DispatchExecutors(Executors.newSingleThreadExecutor { task ->
    Thread(task, "dispatch-main").apply { isDaemon = true }
})
