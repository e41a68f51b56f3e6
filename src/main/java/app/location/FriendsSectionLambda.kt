/*
 * Renders an item count in one of two forms, chosen by kind. Kind 0 gives a padded title line made
 * of the friends title and the count in parentheses, so three items show as the title followed by
 * "(3)". Any other kind emits an icon, a spacer and the bare count with no container of its own.
 * The caller's layout, such as a button's content row, then places them.
 */
package app.location

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * Kind 0: the friends header with the number of entries.
 * Otherwise: a people icon and the number of entries, used as
 * button content.
 */
class FriendsSectionLambda(
    val items: List<*>,
    val kind: Int,
) {
    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> {
                Text(
                    "${stringResource(R.string.friends_title)} (${items.size})",
                    modifier = Modifier.padding(top = 12.dp, bottom = 4.dp),
                    style = MaterialTheme.typography.labelMedium,
                )
            }

            else -> {
                // The icon has no content description, so the count text that follows carries the
                // meaning.
                Icon(
                    imageVector = Icons.Filled.People,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                )
                Spacer(modifier = Modifier.width(4.dp))
                Text(text = "${items.size}", style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}
