/*
 * Binds a nonce, key and header to one callable that encrypts or decrypts the byte array it is
 * given through KeysKt. switchId picks which of the two it does.
 */
package net.af0.where.e2ee;

import T3.d_2;

public final class NonceKeyCallback implements d_2 {
    public final int switchId;
    public final MessageNonce nonce;
    public final byte[] key;
    public final byte[] header;

    /**
     * switchId is the last parameter but selects the branch in invoke. The arrays are stored as
     * passed, not copied, so later changes the caller makes to them are seen here.
     */
    public NonceKeyCallback(MessageNonce nonce, byte[] key, byte[] header, int switchId) {
        this.switchId = switchId;
        this.nonce = nonce;
        this.key = key;
        this.header = header;
    }

    @Override
    public final Object invoke(Object obj) {
        // Case 0 encrypts and any other switchId decrypts; for example, switchId 1 sends obj to
        // decryptMessage. A non-byte[] obj fails the cast with ClassCastException.
        switch (this.switchId) {
            case 0: {
                byte[] header = this.header;
                byte[] plaintext = (byte[]) obj;
                return KeysKt.encryptMessage(this.nonce, this.key, header, plaintext);
            }
            default: {
                byte[] header = this.header;
                byte[] ciphertext = (byte[]) obj;
                return KeysKt.decryptMessage(this.nonce, this.key, header, ciphertext);
            }
        }
    }
}
