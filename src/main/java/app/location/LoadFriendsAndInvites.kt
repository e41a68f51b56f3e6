/*
 * Fetches friends and then pending invites from the E2EE manager, and hands each list to the
 * session in that order.
 */
package app.location

class LoadFriendsAndInvites(private val viewModel: LocationViewModel) {
    suspend fun loadFriendsAndInvites() {
        val e2ee = viewModel.e2eeManager

        val friends = e2ee.listFriends()
        (viewModel.appComponent as SessionImpl).setFriends(friends)

        val invites = e2ee.listPendingInvites()
        (viewModel.appComponent as SessionImpl).updatePendingInvites(invites)
    }
}
