/*
 * Runs a CoroutineWorker's doWork and completes the worker's future with the result. If doWork
 * throws, the future is completed with that throwable instead.
 */
package app.work2

import androidx.work.CoroutineWorker

private suspend fun runWorker(worker: CoroutineWorker) {
    try {
        val result = worker.doWork()
        worker.future.set(result)
    } catch (throwable: Throwable) {
        worker.future.setException(throwable)
    }
}
