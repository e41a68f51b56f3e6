/*
 * Removes a friend through the location client. Only after that succeeds does it clear the
 * friend's paused state in the user store and in the view state on the main dispatcher, then
 * process orphaned outboxes. A failed removal is logged and returns early, and a failed cleanup is
 * only logged.
 */
package app.location

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

suspend fun LocationViewModel.removeFriendFromSharing(
    friendId: String,
    sharedWith: Set<String>,
    sendToOthers: Boolean
) {
    try {
        locationClient.removeFriend(friendId, sharedWith, sendToOthers)
    } catch (e: CancellationException) {
        // Rethrowing keeps coroutine cancellation from being swallowed as an ordinary failure.
        throw e
    } catch (e: Exception) {
        Log.w("LocationViewModel", "removeFriend($friendId) failed: ${e.message}")
        return
    }
    userStore.removePausedFriend(friendId)
    val friends = e2eeManager.listFriends()
    withContext(Dispatchers.Main.immediate) { removePausedFriendEntries(friendId, friends) }
    // Clean up outboxes that no longer belong to a friend.
    try {
        locationClient.processOrphanedOutboxes()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.w("LocationViewModel", "processOrphanedOutboxes after removing $friendId failed: ${e.message}")
    }
}
