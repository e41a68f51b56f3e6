/*
 * Wraps each role of key material in its own fixed-size type, so a chain key cannot be passed
 * where a root key is expected. Each type's copyOf returns the same type over a fresh array, and
 * each Serializer rebuilds the type through its constructor. SharedSecret has no serializer, so it
 * cannot be a field of the serialized session state.
 */
package net.af0.where.e2ee

import kotlinx.serialization.Serializable

/** Root key of the double ratchet; each DH ratchet step replaces it. */
@Serializable(with = RootKey.Serializer::class)
class RootKey(bytes: ByteArray) : SecretBytes(bytes, KEY_SIZE) {
    /**
     * Copies the array, so the copy and the original share no bytes.
     */
    override fun copyOf() = RootKey(bytes.copyOf())

    object Serializer : KeyBytesSerializer<RootKey>("RootKey", ::RootKey)
}

/** Symmetric chain key; each message advances it and derives one [MessageKey] and [MessageNonce]. */
@Serializable(with = ChainKey.Serializer::class)
class ChainKey(bytes: ByteArray) : SecretBytes(bytes, KEY_SIZE) {
    override fun copyOf() = ChainKey(bytes.copyOf())

    object Serializer : KeyBytesSerializer<ChainKey>("ChainKey", ::ChainKey)
}

/** Seed from which both directions' routing tokens of one ratchet epoch are derived. */
@Serializable(with = TokenSeed.Serializer::class)
class TokenSeed(bytes: ByteArray) : SecretBytes(bytes, KEY_SIZE) {
    override fun copyOf() = TokenSeed(bytes.copyOf())

    object Serializer : KeyBytesSerializer<TokenSeed>("TokenSeed", ::TokenSeed)
}

/** Output of one X25519 agreement. */
class SharedSecret(bytes: ByteArray) : SecretBytes(bytes, KEY_SIZE) {
    override fun copyOf() = SharedSecret(bytes.copyOf())
}

/** Mailbox name on the server: whoever knows it can post and poll there. */
sealed class RoutingToken(bytes: ByteArray) : PublicBytes(bytes, ROUTING_TOKEN_SIZE)

/**
 * A routing token is ROUTING_TOKEN_SIZE bytes, not KEY_SIZE like the secrets above.
 */
@Serializable(with = SendToken.Serializer::class)
class SendToken(bytes: ByteArray) : RoutingToken(bytes) {
    object Serializer : KeyBytesSerializer<SendToken>("SendToken", ::SendToken)

    override fun copyOf() = SendToken(bytes.copyOf())
}

/** SHA-256 of a [DhPublicKey]; identifies a party of a session. */
@Serializable(with = Fingerprint.Serializer::class)
class Fingerprint(bytes: ByteArray) : PublicBytes(bytes, KEY_SIZE) {
    override fun copyOf() = Fingerprint(bytes.copyOf())

    object Serializer : KeyBytesSerializer<Fingerprint>("Fingerprint", ::Fingerprint)
}

/**
 * Hashes the raw public key bytes, so both peers get the same fingerprint for the same key.
 * SessionState keeps these fingerprints and passes them to Parties.of.
 */
fun DhPublicKey.fingerprint(): Fingerprint = Fingerprint(sha256(bytes))
