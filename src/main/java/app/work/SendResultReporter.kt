package app.work

import app.location.LocationUpdateReason
import app.location.UpdateReason
import net.af0.where.LocationService
import net.af0.where.e2ee.ConnectionStatus

/** Hands the publisher's send results to [service]. */
class SendResultReporter(val service: LocationService) {

    suspend fun onHeartbeatResult(reason: UpdateReason, success: Boolean, sinceLastSuccessMs: Long?, error: Throwable?) {
        val locationUpdateReason = when (reason) {
            UpdateReason.HEARTBEAT -> LocationUpdateReason.HEARTBEAT
            // FORCED and LOCATION are both recorded as LOCATION_UPDATE; only HEARTBEAT keeps its
            // own reason.
            UpdateReason.FORCED -> LocationUpdateReason.LOCATION_UPDATE
            UpdateReason.LOCATION -> LocationUpdateReason.LOCATION_UPDATE
        }
        service.recordSendResult(
            locationUpdateReason,
            success,
            sinceLastSuccessMs,
            service.lastUpdate,
        )

        if (success && sinceLastSuccessMs != null) {
            // A success whose gap is over 600000 ms is late. For example, 725000 gives "12m 5s":
            // 725000 / 60000 = 12, and (725000 % 60000) / 1000 = 5.
            if (sinceLastSuccessMs > 600000L) {
                service.lateHeartbeatCount += 1
                val totalMin = sinceLastSuccessMs / 60000L
                val residualSec = (sinceLastSuccessMs % 60000L) / 1000L
                service.e2eeManager.addDiagnosticEvent("Late heartbeat: ${totalMin}m ${residualSec}s gap (count=${service.lateHeartbeatCount})")
            } else {
                // An on-time success resets the streak. Failures and a null gap leave the count
                // unchanged.
                service.lateHeartbeatCount = 0
            }
        }

        // A failure with no error still goes to reportFailure, using a generic exception.
        val failure = if (success) null else error ?: Exception("send failed")
        if (failure == null) {
            service.locationSource.reportStatus(ConnectionStatus.Ok)
            return
        }
        service.locationSource.reportFailure(failure)
    }
}
