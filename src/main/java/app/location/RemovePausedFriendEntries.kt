package app.location

import kotlinx.coroutines.flow.update

// Drops the friend's entries from both paused maps, then saves the given friend list.
internal fun LocationViewModel.removePausedFriendEntries(friendId: String, friends: List<*>) {
    (appComponent as SessionImpl).run {
        // Removing an id that is absent leaves the map unchanged.
        newPausedFriends.update { it - friendId }
        pausedFriends.update { it - friendId }
        save(friends)
    }
}
