package net.af0.where

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives geofence broadcasts; they are currently ignored.
 */
class GeofenceReceiver : BroadcastReceiver() {
    /**
     * Empty body: every geofence broadcast is received and dropped with no effect.
     */
    override fun onReceive(context: Context, intent: Intent) {}
}
