package app.location

import android.content.Intent
import android.util.Log
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import net.af0.where.LocationService
import net.af0.where.e2ee.InviteState

/** Renames the pending invite if there is one, otherwise creates a new invite, then publishes it. */
fun LocationViewModel.createInviteAction() {
    viewModelScope.launch {
        try {
            // Reuse the pending invite's key when possible; fall back to a fresh invite.
            val pendingInvite = inviteState.value as? InviteState.Pending
            val existingEkPub = pendingInvite?.qr?.ekPub
            // A null result from updateInviteName falls through the elvis to createInvite, so a
            // failed rename still yields a new invite.
            val qrPayload =
                    if (existingEkPub != null) {
                        e2eeManager.updateInviteName(
                                existingEkPub,
                                inviteName.value
                        )
                    } else {
                        null
                    }
                            ?: e2eeManager.createInvite(inviteName.value)
            // Only reached when neither call threw; the new payload replaces any previous pending
            // invite.
            inviteState.value = InviteState.Pending(qrPayload)
            if (sharingEnabled.value) {
                tryStartService(Intent(appContext(), LocationService::class.java))
            }
            (appComponent as SessionImpl).refresh()
        } catch (e: Exception) {
            // Any exception skips the state update, service start and refresh; it is only logged.
            Log.e("LocationViewModel", "Failed to create invite", e)
        }
    }
}
