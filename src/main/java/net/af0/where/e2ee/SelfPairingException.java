/*
 * Fixed-message WhereException for an attempt to pair with yourself.
 */
package net.af0.where.e2ee;

public final class SelfPairingException extends WhereException {
    public SelfPairingException() {
        super("Cannot pair with yourself", null);
    }
}
