/*
 * A sealed base for secret keys of KEY_SIZE bytes, held as SecretBytes.
 */
package net.af0.where.e2ee

sealed class RandomNonceKey(bytes: ByteArray) : SecretBytes(bytes, KEY_SIZE)
