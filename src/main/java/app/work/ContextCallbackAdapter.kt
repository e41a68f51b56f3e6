package app.work

import android.content.Context
import app.location.LocationUpdateReason
import app.location.SharingSink
import app.location.UpdateReason
import kotlin.jvm.internal.Lambda
import net.af0.where.LocationService
import net.af0.where.e2ee.ConnectionStatus

/**
 * Each method casts address to the type its own role needs, so calling a method meant for a
 * different role throws ClassCastException.
 */
class ContextCallbackAdapter(val address: Any) : t1.b_2, e.b_2 {

    constructor(observer: T3.f_2<*, *, *>) : this(observer as Lambda<*>)

    override fun a(configuration: t1.a_2): t1.c_2 {
        val context = this.address as Context
        val callback = configuration.c
        val name = configuration.b
        // An empty name is rejected the same way as a null one, before anything is opened.
        if (name == null || name.length == 0) {
            throw IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.")
        }
        return u1.h_2(context, name, callback, true, true)
    }

    override fun b(event: Any?) {
        ((address as G.c0_2<*>).getValue() as T3.d_2<Any?, *>).invoke(event)
    }

    fun unregister() {
        val observer = address as Lambda<*>
        synchronized(Q.n_2.b) {
            val currList: List<Any?> = Q.n_2.g as List<Any?>
            var removedOne = false
            // Drops only the first entry equal to this observer
            Q.n_2.g = currList.filter { cb ->
                if (!removedOne && cb == observer) {
                    removedOne = true
                    false
                } else {
                    true
                }
            }
        }
    }

    fun onHeartbeatResult(reason: UpdateReason, success: Boolean, rtt: Long?, error: Throwable?) {
        val locationUpdateReason = when (reason) {
            UpdateReason.HEARTBEAT -> LocationUpdateReason.HEARTBEAT
            // FORCED and LOCATION are both recorded as LOCATION_UPDATE; only HEARTBEAT keeps its
            // own reason.
            UpdateReason.FORCED -> LocationUpdateReason.LOCATION_UPDATE
            UpdateReason.LOCATION -> LocationUpdateReason.LOCATION_UPDATE
        }
        val service = address as LocationService
        service.recordSendResult(
            locationUpdateReason,
            success,
            rtt,
            service.lastUpdate,
        )

        if (success && rtt != null) {
            // A success whose rtt is over 600000 ms is late. For example, 725000 gives "12m 5s":
            // 725000 / 60000 = 12, and (725000 % 60000) / 1000 = 5.
            if (rtt > 600000L) {
                service.lateHeartbeatCount += 1
                val totalMin = rtt / 60000L
                val residualSec = (rtt % 60000L) / 1000L
                val e2eeManager = service.e2eeManager
                e2eeManager.addDiagnosticEvent("Late heartbeat: ${totalMin}m ${residualSec}s gap (count=${service.lateHeartbeatCount})")
            } else {
                // An on-time success resets the streak. Failures and a null rtt leave the count
                // unchanged.
                service.lateHeartbeatCount = 0
            }
        }

        // A failure with no error still goes to reportFailure, using a generic exception.
        val failure = if (success) null else error ?: Exception("send failed")
        if (failure == null) {
            val source = service.locationSource
            (source as SharingSink).reportStatus(ConnectionStatus.Ok)
            return
        }
        val source = service.locationSource
        (source as SharingSink).reportFailure(failure)
    }
}
