/*
 * Builds a SemaphoreSegment from an index and optional previous segment, passing zero.
 */
package semaphore

import kotlinx.coroutines.sync.SemaphoreSegment

internal object SegmentCreator : Function2<Long, SemaphoreSegment?, SemaphoreSegment> {
    override fun invoke(index: Long, prev: SemaphoreSegment?) = SemaphoreSegment(index, prev, 0)
}
