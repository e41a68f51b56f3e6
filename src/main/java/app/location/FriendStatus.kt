/*
 * resolveStatus picks a friend's state by checking the stopped time first, then the
 * stationary-since time, then the fallback; the charset helpers encode strings.
 */
package app.location

import net.af0.where.e2ee.FriendEntry
import java.nio.charset.Charset
import java.nio.charset.CharsetEncoder

fun resolveStatus(
    entry: FriendEntry,
    now: Long,
    fallback: Long?
): StationaryState {
    val stoppedAt = entry.stoppedAtTs
    if (stoppedAt != null) {
        // Example: stoppedAt 1000 and now 22000 differ by 21000, so StoppedRecently; at now 22600
        // the gap equals 21600, so StoppedLongAgo.
        return if (now - stoppedAt < 21600) {
            StoppedRecently(stoppedAt)
        } else {
            StoppedLongAgo(stoppedAt)
        }
    }
    val stationarySince = entry.stationarySinceTs
    if (stationarySince != null) {
        return StationarySince(stationarySince)
    }
    return UnknownStatus(fallback)
}

fun CharsetEncoder.encodeRange(
    input: String,
    start: Int,
    end: Int
): ByteArray {
    // The full range encodes the string directly and skips taking a substring.
    return if (start == 0 && end == input.length) {
        input.toByteArray(charset())
    } else {
        input.substring(start, end).toByteArray(charset())
    }
}

fun Charset.charsetName(): String = name()
