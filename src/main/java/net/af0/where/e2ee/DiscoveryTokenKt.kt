package net.af0.where.e2ee

/**
 * Derives the 16-byte discovery token from [secret] via HKDF with an all-zero salt.
 */
public fun deriveDiscoveryToken(secret: DiscoverySecret): DiscoveryToken =
    DiscoveryToken(hkdf(Label.DISCOVERY, secret.bytes, ByteArray(32), 16))

/** The discovery token derived from the QR payload's [QrPayload.discoverySecret]. */
public fun QrPayload.discoveryToken(): DiscoveryToken = deriveDiscoveryToken(discoverySecret)
