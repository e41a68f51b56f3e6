/*
 * Restarts location sharing after the device boots or the app is updated. The receiver accepts
 * only boot and package-replaced actions, then reads the sharing flag from the application's user
 * store. It starts the foreground LocationService only when that flag is on.
 */
package net.af0.where

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import app.location.isPermissionDenied

/**
 * Restarts the LocationService after boot or an app update when location sharing is enabled.
 */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Each listed action falls through to the start logic below; any other action returns
        // before the application is touched.
        when (intent.action) {
            "android.intent.action.QUICKBOOT_POWERON" -> {}
            "com.htc.intent.action.QUICKBOOT_POWERON" -> {}
            "android.intent.action.BOOT_COMPLETED" -> {}
            "android.intent.action.MY_PACKAGE_REPLACED" -> {}
            else -> return
        }

        val app = context.applicationContext as? WhereApplication
            ?: throw IllegalStateException("Context must be an instance of WhereApplication or provide one")
        val userStore = app.userStore
        if (userStore.isSharingLocation.value) {
            Log.d(TAG, "Starting LocationService after ${intent.action}")
            try {
                context.startForegroundService(Intent(context, LocationService::class.java))
            } catch (e: IllegalStateException) {
                // A start failure caused by a denied permission is logged and swallowed; any other
                // IllegalStateException is rethrown.
                if (!e.isPermissionDenied()) throw e
                Log.w(TAG, "Could not start LocationService after ${intent.action}: ${e.message}")
            }
        } else {
            Log.d(TAG, "Skipping LocationService after boot because sharing is disabled.")
        }
    }

    companion object {
        private const val TAG = "BootReceiver"
    }
}
