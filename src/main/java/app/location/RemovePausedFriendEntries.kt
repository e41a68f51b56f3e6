package app.location

import kotlinx.coroutines.flow.update
import net.af0.where.e2ee.FriendEntry

// Drops the friend's entries from both paused maps, then saves the given friend list.
internal fun LocationViewModel.removePausedFriendEntries(friendId: String, friends: List<FriendEntry>) {
    (appComponent as SessionImpl).run {
        // Removing an id that is absent leaves the map unchanged.
        newPausedFriends.update { it - friendId }
        pausedFriends.update { it - friendId }
        setFriends(friends)
    }
}
