package app.location

import android.content.SharedPreferences
import android.util.Log
import java.util.concurrent.CancellationException

// Tells friends that sharing stopped after the location permission was lost and
// remembers that in the preferences; a failed send is only logged.
internal suspend fun LocationViewModel.stopSharingOnPermissionLoss(prefs: SharedPreferences) {
    try {
        locationClient.sendStoppedSharing(userStore.effectivelyPausedIds())
        // Set only after the send succeeds, so a failure leaves the flag unset.
        prefs.edit().putBoolean("stopped_sharing_for_missing_permission", true).apply()
    } catch (e: CancellationException) {
        // Rethrown so the general catch below does not swallow cancellation.
        throw e
    } catch (e: Exception) {
        Log.w("LocationViewModel", "sendStoppedSharing (permission lost) failed, will retry: ${e.message}")
    } finally {
        isStoppingSharing = false
    }
}
