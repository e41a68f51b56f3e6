package app.location

import androidx.compose.runtime.MutableState
import net.af0.where.e2ee.FriendEntry

/**
 * Click action for a friend entry: kind 0 toggles the selected id,
 * other kinds store the entry itself.
 */
class FriendSelectAction(
    val entry: FriendEntry,
    val selectedIdState: MutableState<Any?>,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                // Clicking the already selected friend clears the selection.
                selectedIdState.value = if (selectedIdState.value == entry.id) {
                    null
                } else {
                    entry.id
                }
            }
            else -> {
                // Stores the whole entry rather than its id. The state is typed Any? so that both
                // kinds fit.
                selectedIdState.value = entry
            }
        }
    }
}
