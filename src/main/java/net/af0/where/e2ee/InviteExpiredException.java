/*
 * Fixed-message WhereException for an invite that has expired.
 */
package net.af0.where.e2ee;

public final class InviteExpiredException extends WhereException {
    public InviteExpiredException() {
        super("This invite has expired", null);
    }
}
