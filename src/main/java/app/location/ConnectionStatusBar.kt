/*
 * Draws a one-line connection status row: a small dot whose color shows whether the status is Ok,
 * a gray status label, an optional dimmed offline hint, and, below the label, the error message
 * when the status is Error. The composable holds no state of its own and redraws only from its
 * parameters. [context] is used only to turn the error message into a string. [onRetry] is used
 * only as the argument to isNetworkAvailable.
 */
package app.location

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import net.af0.where.e2ee.ConnectionStatus

/**
 * Connection status row: a colored dot, the status label, an optional
 * hint in parentheses and, for [ConnectionStatus.Error], the error
 * message.
 */
@Composable
fun ConnectionStatusBar(
    status: ConnectionStatus,
    context: Context,
    offline: Boolean,
    onRetry: Q1.a_2,
) {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only ConnectionStatus.Ok gives a green dot; every other status, Error included, uses the
        // same color as the error text below.
        Box(
            modifier = Modifier
                .size(8.dp)
                .background(
                    if (status is ConnectionStatus.Ok) Color.Green else Color(0xFFFFA500),
                    CircleShape,
                ),
        )
        Column {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    stringResource(R.string.connection_status),
                    color = Color.Gray,
                    style = MaterialTheme.typography.labelSmall,
                )
                // Because && short-circuits, isNetworkAvailable is called only when offline is
                // true, and the hint appears only if that call returns false.
                if (offline && !isNetworkAvailable(onRetry)) {
                    // The hint is wrapped in parentheses and drawn at 60% alpha and 0.8 times the
                    // labelSmall font size; for example, an 11sp labelSmall gives an 8.8sp hint.
                    Text(
                        "(${stringResource(R.string.offline_hint)})",
                        color = Color.Gray.copy(alpha = 0.6f),
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontSize = MaterialTheme.typography.labelSmall.fontSize * 0.8f,
                        ),
                    )
                }
            }
            // The message goes in the Column under the label row and is cut to one ellipsized
            // line, so a long error does not make the bar taller.
            if (status is ConnectionStatus.Error) {
                Text(
                    status.message.asString(context),
                    color = Color(0xFFFFA500),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
