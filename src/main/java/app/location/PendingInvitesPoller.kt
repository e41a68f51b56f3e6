/*
 * Repeats while the sharing flow is true. If StringResources.shouldStopSharing holds, it calls
 * setSharing and exits. Otherwise it awaits a TIMER update when any friend or pending invite
 * exists, then runs RefreshStateCollector under withWallClockTimeoutOrNull, with a limit of 2000
 * when online and 10000 otherwise.
 */
package app.location

import net.af0.where.e2ee.withWallClockTimeoutOrNull

internal class PendingInvitesPoller(
    private val viewModel: MainViewModel,
    private val application: android.app.Application,
) {
    suspend fun run() {
        while (viewModel.appComponent.sharingState.flow.value) {
            if (StringResources.shouldStopSharing(application)) {
                viewModel.setSharing(viewModel.sharingEnabledState.value, true)
                break
            }
            val friends = viewModel.e2eeManager.listFriends()
            if (friends.isNotEmpty() || viewModel.e2eeManager.listPendingInvites().isNotEmpty()) {
                viewModel.sharingRepository.awaitUpdate(LocationUpdateReason.TIMER)
            }
            withWallClockTimeoutOrNull(if (viewModel.sharingRepository.isOnline()) 2000 else 10000, RefreshStateCollector(viewModel.appComponent))
        }
    }
}
