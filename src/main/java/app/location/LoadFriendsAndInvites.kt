package app.location

class LoadFriendsAndInvites(private val viewModel: LocationViewModel2) {
    suspend fun loadFriendsAndInvites() {
        val dependencies = viewModel.e2eeManager

        // Friends are shown before invites are fetched, so a failure there leaves friends updated.
        val friends = dependencies.listFriends()
        (viewModel.friendsViewState as FriendsViewState).updateFriends(friends)

        val invites = dependencies.listPendingInvites()
        (viewModel.friendsViewState as FriendsViewState).updatePendingInvites(invites)
    }
}
