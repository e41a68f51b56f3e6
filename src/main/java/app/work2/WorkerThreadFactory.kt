/*
 * Creates threads whose names are a prefix chosen by useWmPrefix followed by a running count kept
 * in threadCount.
 */
package app.work2

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class WorkerThreadFactory(val useWmPrefix: Boolean) : ThreadFactory {
    val threadCount: AtomicInteger = AtomicInteger(0)

    override fun newThread(runnable: Runnable): Thread {
        val prefix = if (useWmPrefix) "WM.task-" else "androidx.work-"
        // incrementAndGet makes numbering start at 1 and keeps it unique across concurrent calls.
        // With useWmPrefix true, the first two threads are named WM.task-1 and WM.task-2.
        return Thread(
            runnable, prefix + threadCount.incrementAndGet()
        )
    }
}
