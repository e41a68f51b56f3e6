/*
 * Lays out the share row: a gray caption that takes all the width the button leaves, and a tonal
 * button whose label follows [sharing]. The button's click handler is a ShareClickAction built
 * from all three parameters.
 */
package app.location

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * Share button section: a caption filling the row and the share
 * button. The click action is remembered per [sharing], [context]
 * and [onClick].
 */
@Composable
fun ShareButtonSection(
    sharing: Boolean,
    context: Context,
    onClick: Q1.a_2,
) {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the caption take all remaining width, which keeps the button at the end
        // of the row.
        Text(
            text = stringResource(R.string.share_location_label),
            modifier = Modifier.weight(1f),
            color = Color.Gray,
            style = MaterialTheme.typography.labelMedium,
        )
        // Keyed on all three inputs, the same action instance is kept across recompositions until
        // one of them changes; for example, sharing going from false to true builds a new action.
        val bottomSheetController = remember(sharing, context, onClick) {
            ShareClickAction(sharing, context, onClick)
        }
        FilledTonalButton(
            onClick = bottomSheetController,
            content = { ShareButtonLabel(sharing) },
        )
    }
}
