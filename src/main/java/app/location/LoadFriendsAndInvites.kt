package app.location

class LoadFriendsAndInvites(private val viewModel: LocationViewModel) {
    suspend fun loadFriendsAndInvites() {
        val dependencies = viewModel.e2eeManager

        // Friends are shown before invites are fetched, so a failure there leaves friends updated.
        val friends = dependencies.listFriends()
        (viewModel.appComponent as SessionImpl).setFriends(friends)

        val invites = dependencies.listPendingInvites()
        (viewModel.appComponent as SessionImpl).updatePendingInvites(invites)
    }
}
