package app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.location.markInviteExportedAction
import net.af0.where.MainActivity
import net.af0.where.e2ee.InvitePublicKey

/** Receives "net.af0.where.ACTION_INVITE_EXPORTED" once an invite link was shared, and marks it exported. */
class InviteReceiver(private val activity: MainActivity) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val ekPub = intent.getByteArrayExtra("ekPub") ?: return
        activity.viewModel.markInviteExportedAction(InvitePublicKey(ekPub))
    }
}
