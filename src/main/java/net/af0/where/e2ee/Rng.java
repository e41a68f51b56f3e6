/*
 * Source of random byte arrays of a given length and of X25519 key pairs.
 */
package net.af0.where.e2ee;

public interface Rng {
    byte[] bytes(int length);

    RawKeyPair x25519KeyPair();
}
