// Stand-in for Anko's doAsync (org.jetbrains.anko:anko-commons), which can't be had here: Anko is
// not published where this build fetches from. Runs the block on a shared pool of background
// threads, as Anko does; an exception thrown by the block is printed and goes no further.
package org.jetbrains.anko

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

private object BackgroundExecutor {
    private val threadCount = AtomicInteger()

    // Daemon threads, so pending background work never keeps the process alive on its own.
    val executor: ExecutorService = Executors.newFixedThreadPool(
        2 * Runtime.getRuntime().availableProcessors(),
        ThreadFactory { runnable ->
            Thread(runnable, "anko-async-${threadCount.incrementAndGet()}").apply { isDaemon = true }
        }
    )
}

/**
 * The block's receiver is the object itself here, not Anko's AnkoAsyncContext.
 */
fun <T> T.doAsync(task: T.() -> Unit): Future<Unit> {
    val receiver = this
    return BackgroundExecutor.executor.submit<Unit> {
        try {
            receiver.task()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
}
