/*
 * Serializable invite record with QR payload and timestamps, lacking PendingInvite's private key.
 */
package net.af0.where.e2ee

import kotlinx.serialization.Serializable

@Serializable
data class PendingInviteView(
    val qrPayload: QrPayload,
    val createdAt: Long,
    val exportedAt: Long? = null,
)
