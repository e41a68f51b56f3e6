/*
 * Renders one friend entry as a row in a lazy list, showing the name, safety number, a relative
 * last-seen status, warnings and an expiry countdown. All state is owned by the caller and passed
 * in. A long press writes this entry's id into the shared selectedId, which expands a monospace
 * block of timestamps and token prefixes under the row. A tap calls onVerify and then onRemove, in
 * that order. The location icon reports through onToggle, and the menu actions write this entry
 * into detailsState or pollState for the caller to act on.
 */
package app.location

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import net.af0.where.e2ee.FriendEntry

/**
 * The opt-in is required because combinedClickable, which provides the long-press handler, is
 * marked experimental in Compose Foundation.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun LazyItemScope.FriendEntryRow(
    index: Int,
    entries: List<FriendEntry>,
    onVerify: (FriendEntry) -> Unit,
    onRemove: () -> Unit,
    selectedId: MutableState<String?>,
    selectedIds: Set<String>,
    onToggle: (FriendEntry) -> Unit,
    expiryTimes: Map<String, Long>,
    onSetAlias: (FriendEntry, String) -> Unit,
    lastSeenTimes: Map<String, Long>,
    nowSeconds: MutableState<Long>,
    detailsState: MutableState<FriendEntry?>,
    pollState: MutableState<FriendEntry?>
) {
    // The index must be valid for entries, or the list lookup throws before anything is drawn.
    val entry = entries[index]
    Column(Modifier.fillMaxWidth()) {
        // The long press acts as a toggle. Pressing the expanded entry again clears selectedId to
        // null. Because selectedId holds a single id, expanding another entry collapses whichever
        // was open before.
        Row(
            modifier = Modifier.fillMaxWidth().combinedClickable(
                onLongClick = {
                    selectedId.value = if (selectedId.value == entry.id) null else entry.id
                },
                onClick = {
                    onVerify(entry)
                    onRemove()
                },
            ),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight lets the text column take all width left over after the icon button and
            // menu, so long names ellipsize instead of pushing those controls off screen.
            Column(Modifier.weight(1f)) {
                // Unconfirmed entries get the localized unconfirmed label in parentheses after the
                // name, kept to one line.
                Text(
                    text = if (entry.isConfirmed) entry.name else "${entry.name} (${stringResource(R.string.unconfirmed)})",
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyLarge,
                )
                Text(
                    text = entry.safetyNumber,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontFamily = FontFamily.Monospace,
                    style = MaterialTheme.typography.bodySmall,
                )
                // The current time comes from the wall clock in seconds each time this recomposes.
                // It does not come from nowSeconds.
                val nowSec = System.currentTimeMillis() / 1000
                // lastSeenTimes holds milliseconds and is converted to seconds for resolveStatus.
                // A missing entry passes null rather than zero.
                val lastSeenMs = lastSeenTimes[entry.id]
                val status = FriendStatus.resolveStatus(
                    entry,
                    nowSec,
                    lastSeenMs?.let { it / 1000 },
                )
                Text(
                    text = TimeFormats.formatRelativeTime(status),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // The stale and decrypt-failure lines are independent, so both can appear at once,
                // each in the error color.
                if (entry.isStale) {
                    Text(
                        text = stringResource(R.string.stale),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                if (entry.lastDecryptFailed) {
                    Text(
                        text = stringResource(R.string.decrypt_failed),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The countdown appears only when an expiry is recorded for this id. Reading
                // nowSeconds.value here means that any update to that state recomposes the row and
                // refreshes the remaining time.
                expiryTimes[entry.id]?.let { exp ->
                    val rem = exp - nowSeconds.value
                    // Negative remainders are clamped so an expiry that has already passed reads
                    // as 0m rather than a negative time.
                    val remSec = if (rem < 0) 0L else rem
                    // For example, 3725 seconds left gives rh = 1 and rm = 2, which reads "1h 2m".
                    // With 59 seconds left, rh = 0 and rm = 0, which reads "0m" with no hour part.
                    val rh = remSec / 3600
                    val rm = (remSec % 3600) / 60
                    val remStr = buildString {
                        if (rh > 0) {
                            append("$rh").append('h').append(' ')
                        }
                        append("$rm").append('m')
                    }
                    Text(
                        text = stringResource(R.string.expires_in, remStr),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // The same membership flag drives both the filled or outlined icon and what FriendMenu
            // is told about this entry.
            val isSelected = selectedIds.contains(entry.id)
            IconButton(onClick = { onToggle(entry) }) {
                Icon(
                    imageVector = if (isSelected) Icons.Filled.LocationOn else Icons.Outlined.LocationOn,
                    contentDescription = null,
                )
            }
            val hasExpiry = expiryTimes[entry.id] != null
            // The lambdas capture this row's entry, so FriendMenu can trigger details, poll or
            // alias changes without knowing the list or its index.
            FriendMenu(
                entry,
                isSelected,
                hasExpiry,
                { detailsState.value = entry },
                { pollState.value = entry },
                { alias -> onSetAlias(entry, alias) },
            )
        }
        // Connection details for the expanded entry
        if (selectedId.value == entry.id) {
            // Only the first eight characters of each hex-rendered token are shown, which keeps
            // the debug line short.
            val recvTok = entry.session.recvToken.toHex().take(8)
            val sendTok = entry.session.sendToken.toHex().take(8)
            Column(Modifier.padding(start = 4.dp, top = 2.dp)) {
                Text(
                    text = "recv: ${TimeFormats.formatTimestamp(entry.lastRecvTs)}  sent: ${TimeFormats.formatTimestamp(entry.lastSentTs)}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontFamily = FontFamily.Monospace,
                    style = MaterialTheme.typography.labelSmall,
                )
                Text(
                    text = "recvTok: $recvTok  sendTok: $sendTok",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontFamily = FontFamily.Monospace,
                    style = MaterialTheme.typography.labelSmall,
                )
                Text(
                    text = "poll: ${TimeFormats.formatTimestamp(entry.lastPollTs)}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontFamily = FontFamily.Monospace,
                    style = MaterialTheme.typography.labelSmall,
                )
                // isCaughtUp is shown as YES or no so that it stands out in the monospace block.
                Text(
                    text = "caughtUp: ${if (entry.isCaughtUp) "YES" else "no"}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontFamily = FontFamily.Monospace,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
