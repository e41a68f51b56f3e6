/*
 * Open context menu status carrying a long offset. Construction rejects any offset for which F_2.L
 * is false. equals, hashCode and toString use only that offset.
 */
package ui.contextmenu;

import Y.c_2;

import app.work2.F_2;

public final class ContextMenuStateOpen extends ContextMenuStatus {
    public final long offset;

    public ContextMenuStateOpen(long offset) {
        this.offset = offset;
        // The field is set before this check, but a failing check throws, so the constructor never
        // returns an instance with a rejected offset.
        if (!F_2.L(offset)) {
            throw new IllegalStateException("ContextMenuState.Status should never be open with an unspecified offset. Use ContextMenuState.Status.Closed instead.");
        }
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ContextMenuStateOpen)) {
            return false;
        }
        // Two Open values are equal when c_2.b accepts their offsets; obj must be a
        // ContextMenuStateOpen or the result is false.
        return c_2.b(this.offset, ((ContextMenuStateOpen) obj).offset);
    }

    public final int hashCode() {
        return Long.hashCode(this.offset);
    }

    public final String toString() {
        return "Open(offset=" + ((Object) c_2.j(this.offset)) + ")";
    }
}
