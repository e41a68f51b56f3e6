/*
 * Calling foregroundCoroutine always throws IllegalStateException, and neither argument is read.
 */
package app.work2

import androidx.work.CoroutineWorker

private suspend fun foregroundCoroutine(resultHolder: ResultHolder, worker: CoroutineWorker) {
    throw IllegalStateException("Not implemented")
}
