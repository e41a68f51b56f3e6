/*
 * Transforms each value by stage before emitting it downstream: stage 0 gives the ids of confirmed
 * friends as a set, stage 1 gives a Triple's third element (null stays null), and any other stage
 * gives a Map's values.
 */
package app.location

import net.af0.where.e2ee.FriendEntry

internal class FlowStep(
    private val stage: Int,
    private val downstream: kotlinx.coroutines.flow.FlowCollector<Any?>,
) : kotlinx.coroutines.flow.FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (stage) {
            0 -> downstream.emit(
                (value as List<FriendEntry>).filter { it.isConfirmed }.map { it.id }.toSet(),
            )
            1 -> downstream.emit((value as Triple<*, *, *>?)?.third as Double?)
            else -> downstream.emit((value as Map<*, *>).values.toList())
        }
    }
}
