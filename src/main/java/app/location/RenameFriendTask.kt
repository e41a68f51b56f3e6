package app.location

/** Renames the friend with [id] to [name]. */
internal suspend fun LocationViewModel.renameFriendTask(
    id: String,
    name: String,
) {
    // Suspends until the repository call finishes; failures reach the caller.
    e2eeManager.renameFriend(id, name)
}
