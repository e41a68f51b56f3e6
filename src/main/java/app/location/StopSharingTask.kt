/*
 * Sends stopped-sharing for the effectively paused ids; any exception is logged, never rethrown.
 */
package app.location

import android.util.Log

internal suspend fun LocationViewModel.stopSharingTask() {
    try {
        locationClient.sendStoppedSharing(userStore.effectivelyPausedIds())
    } catch (e: Exception) {
        Log.w("LocationViewModel", "sendStoppedSharing failed: ${e.message}")
    }
}
