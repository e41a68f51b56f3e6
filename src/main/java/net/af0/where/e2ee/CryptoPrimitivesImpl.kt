/*
 * Provides the session's primitives: random bytes, X25519 key pairs and agreement,
 * ChaCha20-Poly1305 sealing, SHA-256, and an HKDF built on HMAC-SHA256. The libsodium binding
 * takes unsigned arrays, so each function converts between ByteArray and UByteArray at the
 * boundary, while hashing and HMAC come from the JCA. Every decryption failure surfaces as
 * AuthenticationException.
 */
@file:OptIn(ExperimentalUnsignedTypes::class)

package net.af0.where.e2ee

import com.ionspin.kotlin.crypto.aead.AuthenticatedEncryptionWithAssociatedData
import com.ionspin.kotlin.crypto.scalarmult.ScalarMultiplication
import com.ionspin.kotlin.crypto.util.LibsodiumRandom
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

fun randomBytes(length: Int): ByteArray = LibsodiumRandom.buf(length).asByteArray()

/**
 * The private key is KEY_SIZE random bytes, and the public key is its base-point multiple;
 * libsodium clamps the scalar inside the multiplication.
 */
fun generateX25519KeyPair(): RawKeyPair {
    val priv = randomBytes(KEY_SIZE)
    return RawKeyPair(priv, ScalarMultiplication.scalarMultiplicationBase(priv.asUByteArray()).asByteArray())
}

/**
 * Both sides get the same bytes from their own private key and the other side's public key.
 */
fun x25519(priv: ByteArray, pub: ByteArray): ByteArray =
    ScalarMultiplication.scalarMultiplication(priv.asUByteArray(), pub.asUByteArray()).asByteArray()

/** ChaCha20-Poly1305 (IETF, 12-byte nonce); the 16-byte tag follows the ciphertext. */
fun aeadEncrypt(key: ByteArray, nonce: ByteArray, plaintext: ByteArray, aad: ByteArray): ByteArray =
    AuthenticatedEncryptionWithAssociatedData.chaCha20Poly1305IetfEncrypt(
        plaintext.asUByteArray(), aad.asUByteArray(), nonce.asUByteArray(), key.asUByteArray(),
    ).asByteArray()

/** Throws [AuthenticationException] when the key, nonce, AAD or any ciphertext byte is wrong. */
fun aeadDecrypt(key: ByteArray, nonce: ByteArray, ciphertext: ByteArray, aad: ByteArray): ByteArray =
    try {
        AuthenticatedEncryptionWithAssociatedData.chaCha20Poly1305IetfDecrypt(
            ciphertext.asUByteArray(), aad.asUByteArray(), nonce.asUByteArray(), key.asUByteArray(),
        ).asByteArray()
    } catch (e: Exception) {
        // Any failure of the library call, whether a tag mismatch or wrong input sizes, becomes an
        // AuthenticationException that keeps the cause.
        throw AuthenticationException("AEAD authentication failed", e)
    }

fun sha256(data: ByteArray): ByteArray = MessageDigest.getInstance("SHA-256").digest(data)

/** HKDF info strings; each derivation has its own. */
enum class Label(val info: String) {
    DISCOVERY("where-v1-discovery"),
    KEY_EXCHANGE("where-v1-key-exchange"),
    KEY_CONFIRMATION("where-v1-key-confirmation"),
    NAME("where-v1-name"),
    ROOT("where-v1-root"),
    CHAIN("where-v1-chain"),
    TOKEN_SEED("where-v1-token-seed"),
    ROUTING_TOKEN("where-v1-routing-token"),
    SAFETY_NUMBER("where-v1-safety-number"),
}

/**
 * Creates a new Mac on every call, so no instance is shared between callers.
 */
private fun hmacSha256(key: ByteArray, data: ByteArray): ByteArray =
    Mac.getInstance("HmacSHA256").run {
        init(SecretKeySpec(key, "HmacSHA256"))
        doFinal(data)
    }

/** HKDF-SHA256 (RFC 5869) with [label] as info; an empty salt stands for 32 zero bytes. */
fun hkdf(label: Label, ikm: ByteArray, salt: ByteArray, length: Int): ByteArray {
    // Extract step: prk = HMAC(salt, ikm).
    val prk = hmacSha256(if (salt.isEmpty()) ByteArray(32) else salt, ikm)
    val info = label.info.encodeToByteArray()
    val out = ByteArray(length)
    var block = ByteArray(0)
    var pos = 0
    var i = 1
    while (pos < length) {
        // Expand step: T(i) = HMAC(prk, T(i-1) || info || i), starting from an empty T(0). For
        // example, a length of 42 takes all 32 bytes of T(1) and the first 10 bytes of T(2).
        block = hmacSha256(prk, block + info + i.toByte())
        val n = minOf(block.size, length - pos)
        block.copyInto(out, pos, 0, n)
        pos += n
        i++
    }
    return out
}
