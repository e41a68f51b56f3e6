/*
 * Shared Rng with no state of its own; it gets random bytes and X25519 key pairs from
 * CryptoPrimitivesImplKt. Its private constructor leaves INSTANCE as the only way to reach it.
 */
package net.af0.where.e2ee;

public final class SystemRng implements Rng {
    public static final SystemRng INSTANCE = new SystemRng();

    private SystemRng() {
    }

    @Override
    public byte[] bytes(int length) {
        return CryptoPrimitivesImplKt.randomBytes(length);
    }

    @Override
    public RawKeyPair x25519KeyPair() {
        return CryptoPrimitivesImplKt.generateX25519KeyPair();
    }
}
