/*
 * Invite state is either none or pending, holding a QR payload.
 */
package net.af0.where.e2ee

import kotlinx.serialization.Serializable

@Serializable
sealed class InviteState {
    @Serializable
    internal object None : InviteState()

    @Serializable
    internal data class Pending(val qr: QrPayload) : InviteState()
}
