/*
 * Turns a one-argument callback into one of several actions on the activity's view model, picked
 * by the index fixed at construction. Each branch casts the argument to the type it expects and
 * returns Unit, except the fallback branch, which returns a broadcast PendingIntent.
 */
package app.location

import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.viewModelScope
import app.permissions.hasLocationPermission
import kotlinx.coroutines.launch
import net.af0.where.LocationService
import net.af0.where.MainActivity
import net.af0.where.e2ee.InvitePublicKey
import net.af0.where.e2ee.PublicBytes
import kotlin.jvm.functions.Function1

class MainActivityCallback2(
    private val activity: MainActivity,
    private val index: Int,
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        val unit = Unit
        val mainActivity = activity
        // A wrong argument type for the chosen index throws ClassCastException at the cast.
        when (index) {
            0 -> {
                val friendId = o as String
                mainActivity.viewModel.selectFriend(friendId)
                return unit
            }

            1 -> {
                val friendId = o as String
                mainActivity.viewModel.toggleFriend(friendId)
                return unit
            }

            2 -> {
                val key = o as InvitePublicKey
                val viewModel = mainActivity.viewModel
                // The invite is accepted in a coroutine on viewModelScope, so invoke returns
                // before acceptance finishes.
                viewModel.viewModelScope.launch { viewModel.acceptInvite(key) }
                return unit
            }

            3 -> {
                val enabled = o as Boolean
                val viewModel = mainActivity.viewModel
                // Indices 3 and 4 throw IllegalStateException when called off the main thread.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    throw IllegalStateException("setSharing must be called on the main thread")
                }
                // Turning sharing on requires the permission check to pass
                if (!enabled || hasLocationPermission(viewModel.appContext())) {
                    val wasSharing = viewModel.isSharing.value
                    viewModel.userStore.setSharing(enabled)
                    // Only a real change of state acts: going from on to off clears the shared
                    // location, and going from off to on starts the location service with a
                    // force-publish action. Passing the current value only rewrites the store.
                    if (wasSharing && !enabled) {
                        viewModel.viewModelScope.launch { viewModel.clearSharedLocation() }
                    } else if (!wasSharing && enabled) {
                        val intent = Intent(viewModel.appContext(), LocationService::class.java)
                        intent.action = "net.af0.where.ACTION_FORCE_PUBLISH"
                        viewModel.startLocationService(intent)
                    }
                }
                return unit
            }

            4 -> {
                val friendId = o as String
                val viewModel = mainActivity.viewModel
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    throw IllegalStateException("removeFriend must be called on the main thread")
                }
                // Paused ids and the sharing flag are read now, before the coroutine runs, so the
                // delete uses the state at the moment of the call; sharing counts only while
                // permission is also held.
                val pausedIds = viewModel.userStore.effectivelyPausedIds()
                val sharing = viewModel.isSharing.value && hasLocationPermission(viewModel.appContext())
                viewModel.viewModelScope.launch { viewModel.deleteFriend(friendId, pausedIds, sharing) }
                return unit
            }

            5 -> {
                val friendId = o as String
                mainActivity.viewModel.selectFriend(friendId)
                return unit
            }

            else -> {
                val ek: PublicBytes = o as InvitePublicKey
                val intent = Intent("net.af0.where.ACTION_INVITE_EXPORTED")
                // setPackage limits delivery of the broadcast to this app's own package.
                intent.setPackage(mainActivity.packageName)
                intent.putExtra("ekPub", ek.toByteArray())
                // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls share one
                // PendingIntent, with its extras replaced by the newest key.
                val pi = PendingIntent.getBroadcast(
                    mainActivity, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                return pi
            }
        }
    }
}
