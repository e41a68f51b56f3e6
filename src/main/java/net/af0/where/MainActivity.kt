/*
 * Hosts the Compose main screen and routes links, QR scans and permission results into the
 * LocationViewModel. Link URIs arrive through onCreate on a fresh launch and through onNewIntent
 * afterwards, and scanned QR contents reach the same handleUri call. onResume and onPause toggle
 * the session's foreground flag, and onResume also replays service starts the view model deferred.
 * The invite-export receiver is registered in onStart and unregistered in onStop, so it listens
 * only while the activity is visible.
 */
package net.af0.where

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.lifecycleScope
import app.location.LocationViewModel
import app.location.SessionImpl
import app.receiver.InviteReceiver
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    val viewModel: LocationViewModel by viewModels { LocationViewModel.Factory }

    // region New Activity Result API calls

    /**
     * Called when the invite is exported
     */
    val inviteReceiver = InviteReceiver(this)
    fun startScan() {
        val options = ScanOptions()
        // make sure it's only QR codes
        options.setDesiredBarcodeFormats("QR_CODE")
        // preferences
        options.addExtra("BEEP_ENABLED", false)
        options.addExtra("SCAN_ORIENTATION_LOCKED", false)
        scanLauncher.launch(options)
    }
    /**
     * A cancelled scan gives null contents and is ignored; otherwise handleUri runs in
     * lifecycleScope, which is cancelled when the activity is destroyed.
     */
    val scanLauncher = registerForActivityResult(ScanContract()) { result ->
        if (result.contents == null) return@registerForActivityResult
        lifecycleScope.launch {
            viewModel.handleUri(result.contents)
        }
    }
    /**
     * Every denied entry in the result shows its own dialog and disables permission-gated sharing,
     * so two denials produce two dialogs.
     */
    val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
            granted.forEach { entry ->
                if (entry.value == false) {
                    AlertDialog.Builder(this)
                        .setTitle(R.string.permission_not_granted)
                        .setPositiveButton(R.string.okay) { dialog, _ -> dialog.dismiss() }
                        .show()
                    viewModel.disablePermissionGatedSharing()
                }
            }
        }

    /**
     * Uses the same multi-permission contract, but the result is discarded.
     */
    val silentPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {}

    // endregion
    override fun onCreate(bundle: Bundle?) {
        installSplashScreen()
        super.onCreate(bundle)
        enableEdgeToEdge()
        // Requiring bundle == null also skips the link when the activity is recreated from saved
        // state, such as after a rotation.
        val launchIntent = intent
        // Skip the link when the activity was relaunched from recents
        if (bundle == null && launchIntent != null &&
            (launchIntent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0
        ) {
            intent?.data?.toString()?.let { viewModel.handleUri(it) }
        }

        setContent {
            WhereTheme {
                MainScreen(
                    viewModel = viewModel,
                    onStartScan = { startScan() },
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Replacing the stored intent makes later reads of intent return this newer one instead of
        // the launch intent.
        setIntent(intent)
        intent.data?.toString()?.let { viewModel.handleUri(it) }
    }

    override fun onPause() {
        super.onPause()
        ((application as WhereApplication).session as SessionImpl).appInForeground.value = false
    }

    override fun onResume() {
        super.onResume()
        ((application as WhereApplication).session as SessionImpl).appInForeground.value = true
        ((application as WhereApplication).session as SessionImpl).refresh()

        check(Looper.myLooper() == Looper.getMainLooper()) {
            "retryDeferredServiceStarts must be called on the main thread"
        }
        // The values are copied to a list and the map is cleared before the retries. This means
        // the loop never iterates the map while tryStartService runs, and each deferred intent is
        // retried once per resume.
        val deferred = viewModel.deferredServiceStarts
        if (deferred.isNotEmpty()) {
            val intents = deferred.values.toList()
            deferred.clear()
            for (intent in intents) {
                viewModel.tryStartService(intent)
            }
        }
    }

    override fun onStart() {
        super.onStart()

        val filter = IntentFilter("net.af0.where.ACTION_INVITE_EXPORTED")

        // From Android 13 a runtime receiver needs an export flag; RECEIVER_NOT_EXPORTED limits
        // the invite broadcast to this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(inviteReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else registerReceiver(inviteReceiver, filter)
    }

    override fun onStop() {
        super.onStop()

        unregisterReceiver(inviteReceiver)
    }
}
