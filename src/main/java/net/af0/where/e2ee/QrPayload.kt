package net.af0.where.e2ee

import kotlin.io.encoding.Base64
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QrPayload(
    @SerialName("protocol_version") val protocolVersion: Int = ProtocolConstantsKt.PROTOCOL_VERSION,
    @SerialName("ek_pub") val ekPub: InvitePublicKey,
    @SerialName("suggested_name") val suggestedName: String,
    @SerialName("discovery_secret") val discoverySecret: DiscoverySecret,
    @SerialName("expires_at") val expiresAt: Long? = null,
) {
    fun isExpired(now: Long): Boolean {
        // A null expiresAt never expires. Otherwise now must pass expiresAt plus the grace: with
        // expiresAt 1000 and grace 60, now 1060 is still valid and 1061 is expired.
        return expiresAt?.let { now - ProtocolConstantsKt.INVITE_EXPIRY_GRACE_SECONDS > it } == true
    }

    fun isExpired(): Boolean = isExpired(currentTimeSeconds())

    fun toUrl(): String {
        val jsonString = qrJson.encodeToString(serializer(), this)
        val encoded = Base64.UrlSafe.encode(jsonString.encodeToByteArray())
        return "https://app.example/invite#$encoded"
    }

    companion object {
        fun fromUrl(url: String): QrPayload? {
            val fragment =
                if (url.startsWith("where://")) {
                    // The payload is the text after the first "q=", up to the next "&". If there
                    // is no "q=", the result is an empty string, which gives null.
                    url.substringAfter("q=", "").split("&").first()
                } else {
                    url.substringAfter("#", "")
                }
            if (fragment.isEmpty()) return null
            return try {
                val decoded =
                    Base64.UrlSafe.withPadding(Base64.PaddingOption.PRESENT_OPTIONAL)
                        .decode(fragment)
                val jsonString = decoded.decodeToString()
                val payload = qrJson.decodeFromString(serializer(), jsonString)
                payload.copy(suggestedName = payload.suggestedName.replaceLoneSurrogates())
            } catch (_: Exception) {
                null
            }
        }
    }

    /**
     * The discovery secret is compared in constant time, and every other field uses ordinary
     * equality.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is QrPayload) return false
        return protocolVersion == other.protocolVersion &&
            ekPub == other.ekPub &&
            suggestedName == other.suggestedName &&
            discoverySecret.constantTimeEquals(other.discoverySecret) &&
            expiresAt == other.expiresAt
    }
}
