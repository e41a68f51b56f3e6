package app.location

import android.content.Context
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat

/** What the sharing button shows, in FriendsScreen's order of priority. */
enum class SharingState { SHARING_OFF, PAUSED, SHARING_LIMITED, SHARING }

/** True when the system's location services are on. */
fun isLocationEnabled(context: Context): Boolean =
    LocationManagerCompat.isLocationEnabled(context.getSystemService(LocationManager::class.java)!!)
