/*
 * A no-argument callback whose effect is chosen by kind, with untyped fields cast to what that
 * kind needs. Kind 0 passes a friend's id and the entered text to a confirm callback, then clears
 * a state. Kind 1 starts a QR scan or works through camera permission. Kind 2 confirms a scanned
 * QR payload under a name. Any other kind closes a rationale and requests background location. The
 * secondary constructors fill the fields for kinds 3 and 1.
 */
package app.location

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.compose.runtime.MutableState
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.shouldShowRationale
import net.af0.where.MainActivity
import net.af0.where.WhereApplication
import net.af0.where.e2ee.FriendEntry
import net.af0.where.e2ee.QrPayload

@OptIn(ExperimentalPermissionsApi::class)
class ViewActionRunner(
    val owner: Any?,
    val target: Any?,
    val state: MutableState<Any?>,
    val holder: Any?,
    val kind: Int
) : () -> Unit {

    constructor(
        state: MutableState<Any?>,
        permissionState: PermissionState?,
        context: Context,
        preferences: SharedPreferences
    ) : this(context, permissionState, state, preferences, 3)

    constructor(
        activity: MainActivity,
        state: MutableState<Any?>,
        rationaleShown: MutableState<Any?>,
        dialogShown: MutableState<Any?>
    ) : this(activity, dialogShown, state, rationaleShown, 1)

    override fun invoke() = when (kind) {
        0 -> {
            val friend = target as FriendEntry
            @Suppress("UNCHECKED_CAST")
            val onConfirm = owner as (String, String) -> Unit
            // owner must be a (String, String) -> Unit and state must hold a String, or the casts
            // throw; afterwards holder's state is reset to null.
            onConfirm(friend.id, state.value as String)
            @Suppress("UNCHECKED_CAST")
            (holder as MutableState<Any?>).value = null
            Unit
        }
        1 -> {
            val fragmentActivity = owner as MainActivity
            // Emulators have no usable camera
            if (Build.PRODUCT.contains("sdk") || Build.MODEL.contains("Emulator") || Build.DEVICE.contains("generic")) {
                state.value = true
                Unit
            } else {
                val application = fragmentActivity.applicationContext as? WhereApplication
                    ?: throw IllegalStateException("Context must be an instance of WhereApplication or provide one")
                // Read before the checks because it decides the third branch; the cast throws if
                // the stored value is not a Boolean.
                val cameraRequested = application.userStore.cameraRequested.value as Boolean
                // 0 is PackageManager.PERMISSION_GRANTED, so a granted permission goes straight to
                // scanning.
                if (ContextCompat.checkSelfPermission(fragmentActivity, "android.permission.CAMERA") == 0) {
                    fragmentActivity.startQrScan()
                    Unit
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(fragmentActivity, "android.permission.CAMERA")) {
                    @Suppress("UNCHECKED_CAST")
                    holder as MutableState<Any?>
                    holder.value = true
                    Unit
                } else if (cameraRequested) {
                    @Suppress("UNCHECKED_CAST")
                    val dialogShown = target as MutableState<Any?>
                    dialogShown.value = true
                    Unit
                } else {
                    val requestingApplication = fragmentActivity.applicationContext as? WhereApplication
                        ?: throw IllegalStateException("Context must be an instance of WhereApplication or provide one")
                    requestingApplication.userStore.setCameraRequested(true)
                    fragmentActivity.permissionLauncher.launch("android.permission.CAMERA")
                    Unit
                }
            }
        }
        2 -> {
            val activity = owner as MainActivity
            val viewModel = activity.locationViewModel
            val enteredName = state.value as String
            // An empty entry falls back to holder's string, and any non-empty entry is used as
            // typed.
            val friendName = if (enteredName.length == 0) holder as String else enteredName
            viewModel.confirmQrScan(friendName, target as QrPayload)
            Unit
        }
        else -> {
            // The state is closed and the rationale is marked as shown before the null check, so
            // both happen even without a permission state.
            state.value = false
            val context = owner as Context
            val application = context.applicationContext as? WhereApplication
                ?: throw IllegalStateException("Context must be an instance of WhereApplication or provide one")
            application.userStore.setBackgroundLocationRationaleShown(true)
            val request = target as PermissionState?
            if (request != null) {
                val prefs = holder as SharedPreferences
                // Example: on the first tap the flag is false, so it is stored and a request is
                // launched; on a later tap with the flag stored and shouldShowRationale false, app
                // settings open instead.
                if (prefs.getBoolean("background_location_requested", false) && !request.status.shouldShowRationale) {
                    context.openAppSettings()
                } else {
                    prefs.edit {
                        putBoolean("background_location_requested", true)
                    }
                    request.launchPermissionRequest()
                }
            }
            Unit
        }
    }
}
