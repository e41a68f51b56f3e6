/*
 * Sends the stopped-sharing message for one friend, logging any Exception as a warning instead of
 * rethrowing it.
 */
package app.location

internal class StopSharingSender(
    private val viewModel: LocationViewModel,
    private val friendId: String,
) {
    suspend fun run() {
        try {
            viewModel.locationClient.sendStoppedSharingToFriend(friendId)
        } catch (e: Exception) {
            android.util.Log.w("LocationViewModel", "sendStoppedSharingToFriend($friendId) failed: ${e.message}")
        }
    }
}
