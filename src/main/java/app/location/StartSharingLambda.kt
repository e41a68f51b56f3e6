package app.location

import h4.E_2

/**
 * Suspend body that passes a [FriendExpiryWatcher] for the view model to `E_2.d` together with its `ioDispatcher`.
 */
class StartSharingLambda(private val viewModel: SharingViewModel) {
    /**
     * The watcher gets null as its second argument, and the view model's ioDispatcher is passed
     * alongside it.
     */
    suspend fun run() {
        E_2.d(viewModel.ioDispatcher, FriendExpiryWatcher(viewModel, null))
    }
}
