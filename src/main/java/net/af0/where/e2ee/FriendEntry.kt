/*
 * Holds one friend's serializable record: the shared session, last known position and timestamps,
 * and flags for sharing, confirmation and decryption. The id, safety number and staleness are
 * recomputed from the session or clock on each read.
 */
package net.af0.where.e2ee

import kotlinx.serialization.Serializable

@Serializable
data class FriendEntry(
    val name: String,
    val session: SessionState,
    val isInitiator: Boolean = false,
    val lastLat: Double? = null,
    val lastLng: Double? = null,
    val lastTs: Long? = null,
    val lastRecvTs: Long = currentTimeSeconds(),
    val isConfirmed: Boolean = false,
    val lastSentTs: Long = 0,
    val lastPollTs: Long = 0,
    val sharingEnabled: Boolean = true,
    val lastDecryptFailed: Boolean = false,
    val version: Int = 0,
    val isCaughtUp: Boolean = false,
    val stationarySinceTs: Long? = null,
    val stoppedAtTs: Long? = null,
) {
    val id: String get() = canonicalId(session.aliceFp, session.bobFp)

    val safetyNumber: String get() = formatSafetyNumber(safetyNumber(session.aliceEkPub, session.bobEkPub))

    companion object {
        const val ACK_TIMEOUT_SECONDS = 7 * 24 * 3600L // 1 week
    }

    /**
     * A lastRecvTs of Long.MAX_VALUE is never stale. Otherwise the entry goes stale once more than
     * 604800 seconds have passed since then, so 604801 seconds later it is stale.
     */
    val isStale: Boolean
        get() = lastRecvTs != Long.MAX_VALUE && currentTimeSeconds() - lastRecvTs > ACK_TIMEOUT_SECONDS

    fun isFromInvite(qr: QrPayload): Boolean =
        session.aliceFp == qr.ekPub.toDhPublicKey().fingerprint()
}
