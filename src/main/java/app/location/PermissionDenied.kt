package app.location

import android.app.ForegroundServiceStartNotAllowedException
import android.os.Build

/**
 * True when starting the location service failed for want of a permission or of the right to
 * start a foreground service from the background.
 */
fun RuntimeException.isPermissionDenied(): Boolean =
    this is SecurityException ||
        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && this is ForegroundServiceStartNotAllowedException)
