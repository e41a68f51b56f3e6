/*
 * Turns epoch-second timestamps into localized strings for Compose. Each TimeLabel kind becomes a
 * short time, a short date or a relative age, wrapped in a string resource. DateFormat uses the
 * default locale and time zone. Relative results depend on the current system clock, so they only
 * change when the composable recomposes.
 */
package app.location

import androidx.compose.runtime.Composable
import app.location.generated.resources.Res
import app.location.generated.resources.last_seen_days_ago
import app.location.generated.resources.last_seen_hours_ago
import app.location.generated.resources.last_seen_just_now
import app.location.generated.resources.last_seen_minutes_ago
import app.location.generated.resources.last_seen_never
import app.location.generated.resources.timestamp_at_time
import app.location.generated.resources.timestamp_on_date
import app.location.generated.resources.timestamp_updated
import org.jetbrains.compose.resources.stringResource
import java.text.DateFormat
import java.util.Date

internal object TimeFormats {
    /**
     * Seconds are multiplied by 1000L because Date takes milliseconds, and the Long literal keeps
     * the product in Long.
     */
    @Composable
    fun formatTimestamp(timestamp: TimeLabel): String =
        when (timestamp) {
            is TimeOfDay ->
                stringResource(
                    Res.string.timestamp_at_time,
                    DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(timestamp.epochSeconds * 1000L)),
                )

            is CalendarDate ->
                stringResource(
                    Res.string.timestamp_on_date,
                    DateFormat.getDateInstance(DateFormat.SHORT).format(Date(timestamp.epochSeconds * 1000L)),
                )

            is TimeOrDate -> {
                // Now is truncated to whole seconds to match epochSeconds. A timestamp 23 hours
                // old shows a time and one 25 hours old shows a date, while a future one also
                // shows a time.
                val now = System.currentTimeMillis() / 1000
                val seconds = timestamp.epochSeconds
                // Within the last day show only the time, otherwise only the date.
                val formatted =
                    if (now - seconds < 86400L) {
                        DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(seconds * 1000L))
                    } else {
                        DateFormat.getDateInstance(DateFormat.SHORT).format(Date(seconds * 1000L))
                    }
                stringResource(Res.string.timestamp_updated, formatted)
            }

            is RelativeTime -> formatRelativeTime(timestamp.epochSeconds)
        }

    @Composable
    fun formatRelativeTime(lastSeenSeconds: Long?): String {
        // Zero counts as null, so a timestamp exactly at the epoch reads as never seen.
        if (lastSeenSeconds == null || lastSeenSeconds == 0L) {
            return stringResource(Res.string.last_seen_never)
        }
        val diff = System.currentTimeMillis() / 1000 - lastSeenSeconds
        // Integer division truncates, so 150 seconds gives 2 minutes, 7199 gives 1 hour and 172799
        // gives 1 day. A negative diff from a future timestamp reads as just now.
        return when {
            diff < 60L -> stringResource(Res.string.last_seen_just_now)
            diff < 3600L -> stringResource(Res.string.last_seen_minutes_ago, diff / 60)
            diff < 86400L -> stringResource(Res.string.last_seen_hours_ago, diff / 3600)
            else -> stringResource(Res.string.last_seen_days_ago, diff / 86400)
        }
    }
}
