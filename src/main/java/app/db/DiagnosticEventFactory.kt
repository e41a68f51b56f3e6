/*
 * Adapts a three-argument function into a DiagnosticEvent factory; both branches build the same
 * event, so kind does not change the result.
 */
package app.db

public class DiagnosticEventFactory(
    private val kind: Int,
) : Function3<Long, Long, String, DiagnosticEvent> {
    override operator fun invoke(
        eventId: Long,
        timestamp: Long,
        message: String,
    ): DiagnosticEvent = when (kind) {
        0 -> DiagnosticEvent(
            eventId = eventId,
            timestamp = timestamp,
            message = message,
        )
        else -> DiagnosticEvent(
            eventId = eventId,
            timestamp = timestamp,
            message = message,
        )
    }
}
