package net.af0.where.e2ee

import com.ionspin.kotlin.crypto.GeneralLibsodiumException

/** Size, in bytes, of a key. */
const val KEY_SIZE: Int = 32

/** Size, in bytes, of a per-message AEAD nonce. */
const val MESSAGE_NONCE_SIZE: Int = 12

/** Size, in bytes, of the nonce prefixed to a random-nonce payload. */
const val RANDOM_NONCE_SIZE: Int = 12

/** Size, in bytes, of a routing token. */
const val ROUTING_TOKEN_SIZE: Int = 16

/**
 * Constant-time byte array equality, suitable for key-confirmation and token
 * comparison.  Not safe for variable-length secret data where length leaks
 * are a concern.
 */
fun constantTimeEquals(a: ByteArray, b: ByteArray): Boolean {
  // Differing lengths make diff nonzero, so they never compare equal. The loop runs over the
  // shorter length, so timing reveals that length.
  var diff = a.size xor b.size
  val minLen = a.size.coerceAtMost(b.size)
  for (i in 0 until minLen) {
    // Bytes are OR-accumulated with no early exit, so runtime does not depend on where they first
    // differ.
    diff = diff or (a[i].toInt() xor b[i].toInt())
  }
  return diff == 0
}

/** Computes a DH shared secret, mapping an invalid-point error to [AuthenticationException]. */
@Throws(AuthenticationException::class)
fun DhPrivateKey.dh(remotePub: DhPublicKey): SharedSecret =
    try {
      SharedSecret(x25519(bytes, remotePub.bytes))
    } catch (e: GeneralLibsodiumException) {
      throw AuthenticationException("X25519 rejected the public key", e)
    }

/** Encrypts [plaintext] under a [MessageNonce]; the nonce is zeroized afterwards. */
fun sealMessage(
    key: MessageKey,
    nonce: MessageNonce,
    plaintext: ByteArray,
    aad: ByteArray,
): ByteArray =
    try {
      key.consume { aeadEncrypt(it, nonce.bytes, plaintext, aad) }
    } finally {
      // Runs even when encryption throws, so the nonce is cleared on every path.
      nonce.zeroize()
    }

/** Decrypts [ciphertext] under a [MessageNonce]; the nonce is zeroized afterwards. */
fun openMessage(
    key: MessageKey,
    nonce: MessageNonce,
    ciphertext: ByteArray,
    aad: ByteArray,
): ByteArray =
    try {
      key.consume { aeadDecrypt(it, nonce.bytes, ciphertext, aad) }
    } finally {
      nonce.zeroize()
    }

/** Encrypts [plaintext] under a [RandomNonceKey].  Nonce is [RANDOM_NONCE_SIZE] bytes. */
fun sealRandomNonce(
    key: RandomNonceKey,
    plaintext: ByteArray,
    aad: ByteArray,
    rng: Rng,
): ByteArray {
  val nonce = rng.bytes(RANDOM_NONCE_SIZE)
  // The output is the 12-byte nonce followed by the AEAD output, and openRandomNonce splits at
  // that offset.
  return nonce + aeadEncrypt(key.bytes, nonce, plaintext, aad)
}

/** Decrypts a [RandomNonceKey]-sealed payload. */
fun openRandomNonce(
    key: RandomNonceKey,
    sealed: ByteArray,
    aad: ByteArray,
): ByteArray {
  // A payload of exactly 12 bytes passes, leaving an empty ciphertext for aeadDecrypt.
  require(sealed.size >= RANDOM_NONCE_SIZE) { "sealed payload shorter than its nonce" }
  val nonce = sealed.copyOfRange(0, RANDOM_NONCE_SIZE)
  return aeadDecrypt(
      key.bytes,
      nonce,
      sealed.copyOfRange(RANDOM_NONCE_SIZE, sealed.size),
      aad)
}
