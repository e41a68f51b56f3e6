/*
 * Fixed-message WhereException for an invite that was already accepted.
 */
package net.af0.where.e2ee;

public final class InviteAlreadyAcceptedException extends WhereException {
    public InviteAlreadyAcceptedException() {
        super("This invite was already accepted", null);
    }
}
