/*
 * Finishes an incoming key exchange: the E2EE manager processes the stored init payload, the
 * key-exchange UI is dismissed on the main thread, and the session records the new friend and
 * reloads friends and invites. When sharing is enabled, a force-publish intent for that friend
 * starts the location service. Each path that returns or catches an Exception clears the in-flight
 * flag.
 */
package app.location

import android.content.Intent
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.af0.where.LocationService
import net.af0.where.e2ee.InvitePublicKey
import net.af0.where.e2ee.KeyExchangeInitPayload

class ConfirmPendingInit(
    private val viewModel: LocationViewModel,
    private val payload: KeyExchangeInitPayload,
    private val name: String,
    private val publicKey: InvitePublicKey
) {
    suspend fun confirmPendingInit() {
        val session = viewModel.appComponent as SessionImpl
        val inFlightRequest = viewModel.inFlightRequest
        try {
            val friend = viewModel.e2eeManager.processKeyExchangeInit(payload, name, publicKey)
            // A null friend means nothing was added, so the flag is cleared and no UI or session
            // step runs.
            if (friend == null) {
                Log.e("LocationViewModel", "confirmPendingInit: processKeyExchangeInit returned null")
                inFlightRequest.value = false
                return
            }

            Log.d("LocationViewModel", "confirmPendingInit: processKeyExchangeInit succeeded, friendId=${friend.id}")
            withContext(Dispatchers.Main.immediate, dismissKeyExchangeBlock(viewModel))

            session.newFriendIds.add(friend.id)
            session.refreshFriends()
            session.refreshInvites()

            // Service start failures are reported to the session, and the finally clears the flag
            // even when sharing is off.
            try {
                if (viewModel.sharingEnabled.value) {
                    val intent = Intent(viewModel.appContext(), LocationService::class.java).apply {
                        action = "net.af0.where.ACTION_FORCE_PUBLISH"
                        putExtra("friend_id", friend.id)
                    }
                    viewModel.tryStartService(intent)
                }
            } catch (error: Exception) {
                Log.e("LocationViewModel", "confirmPendingInit: inner failure: ${error.message}")
                session.reportError(error)
            } finally {
                inFlightRequest.value = false
            }
        } catch (error: Exception) {
            Log.e("LocationViewModel", "confirmPendingInit: processKeyExchangeInit failed", error)
            inFlightRequest.value = false
        }
    }
}
