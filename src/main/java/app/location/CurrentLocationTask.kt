/*
 * Suspends until one location fix is available: on Android R and later it makes a one-shot
 * current-location request on the best enabled provider, and on older versions it returns the
 * last-known fix. Cancelling the coroutine is forwarded to a CancellationSignal so that the
 * platform request stops. A SecurityException or IllegalArgumentException is logged and resumes
 * with null, so callers get no fix instead of an exception.
 */
package app.location

import android.location.Location
import android.os.Build
import android.os.CancellationSignal
import android.util.Log
import java.util.concurrent.Executors
import java.util.function.Consumer
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun FdroidLocationProvider.currentLocation(): Location? =
    suspendCancellableCoroutine { cont ->
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val provider = bestEnabledProvider()
                if (provider == null) {
                    // No enabled provider: use the cached last-known fix instead.
                    Log.w(
                        "FdroidLocationProvider",
                        "No enabled location provider (GPS or NETWORK) available; falling back to last-known fix",
                    )
                    cont.resume(lastLocation())
                    return@suspendCancellableCoroutine
                }
                val cancellationSignal = CancellationSignal()
                // This is registered before the request starts, so a coroutine cancelled while
                // waiting also cancels the platform request.
                cont.invokeOnCancellation { cancellationSignal.cancel() }
                // Each call creates a new single-thread executor, shut down once the fix is in; the
                // platform may deliver a null location.
                val executor = Executors.newSingleThreadExecutor()
                locationManager.getCurrentLocation(
                    provider,
                    cancellationSignal,
                    executor,
                    Consumer { location ->
                        executor.shutdown()
                        // This runs on the executor thread and hands the location back to the
                        // suspended caller.
                        cont.resume(location)
                    },
                )
            } else {
                cont.resume(lastLocation())
            }
        } catch (e: SecurityException) {
            Log.e("FdroidLocationProvider", "SecurityException getting current location: ${e.message}")
            cont.resume(null)
        } catch (e: IllegalArgumentException) {
            Log.w(
                "FdroidLocationProvider",
                "Provider no longer available getting current location: ${e.message}",
            )
            cont.resume(null)
        }
    }
