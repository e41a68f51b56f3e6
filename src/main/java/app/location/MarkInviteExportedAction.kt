package app.location

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import net.af0.where.e2ee.InvitePublicKey

/** Marks the invite with the given public key as exported. */
fun LocationViewModel.markInviteExportedAction(
    publicKey: InvitePublicKey,
) {
    // Runs asynchronously; the caller is not told when marking completes.
    viewModelScope.launch {
        e2eeManager.markInviteExported(publicKey)
    }
}
