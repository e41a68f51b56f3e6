/*
 * Holds one diagnostic record with value equality over its message, id and timestamp.
 */
package app.db

class DiagnosticEvent(
    val message: String,
    val eventId: Long,
    val timestamp: Long,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DiagnosticEvent) return false

        if (eventId != other.eventId) return false
        if (timestamp != other.timestamp) return false
        if (message != other.message) return false

        return true
    }

    /**
     * Mixes the same three fields as equals with multiplier 31, so equal events always hash
     * equally.
     */
    override fun hashCode(): Int {
        var result = eventId.hashCode()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + message.hashCode()
        return result
    }

    override fun toString(): String = "DiagnosticEvents(id=$eventId, ts=$timestamp, message=$message)"
}
