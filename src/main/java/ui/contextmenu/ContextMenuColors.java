/*
 * Holds five long colour values for a context menu in final fields. equals, hashCode and toString
 * are each built from all five. equals compares each pair through v_2.c, and hashCode folds the
 * fields in a fixed order with multiplier 31.
 */
package ui.contextmenu;

import F0.o_2;

import Z.v_2;

public final class ContextMenuColors {
    public final long backgroundColor;
    public final long iconColor;
    public final long textColor;
    public final long disabledTextColor;
    public final long disabledIconColor;

    /**
     * The parameter order is background, text, icon, disabledText, disabledIcon, which differs
     * from the field declaration order. Callers must follow the parameter order.
     */
    public ContextMenuColors(long backgroundColor, long textColor, long iconColor, long disabledTextColor, long disabledIconColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.iconColor = iconColor;
        this.disabledTextColor = disabledTextColor;
        this.disabledIconColor = disabledIconColor;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof ContextMenuColors)) {
            return false;
        }
        ContextMenuColors contextMenuColors = (ContextMenuColors) obj;
        // All five pairs must match to return true; the first mismatch falls through to false.
        if (v_2.c(this.backgroundColor, contextMenuColors.backgroundColor)) {
            if (v_2.c(this.textColor, contextMenuColors.textColor)) {
                if (v_2.c(this.iconColor, contextMenuColors.iconColor)) {
                    if (v_2.c(this.disabledTextColor, contextMenuColors.disabledTextColor)) {
                        if (v_2.c(this.disabledIconColor, contextMenuColors.disabledIconColor)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public final int hashCode() {
        int i = v_2.i;
        // Starts from backgroundColor's hash times 31, then folds textColor, iconColor and
        // disabledTextColor through o_2.d with 31, and finally adds disabledIconColor's
        // Long.hashCode.
        return Long.hashCode(this.disabledIconColor) + o_2.d(o_2.d(o_2.d(Long.hashCode(this.backgroundColor) * 31, 31, this.textColor), 31, this.iconColor), 31, this.disabledTextColor);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("ContextMenuColors(backgroundColor=");
        // Each o_2.v call writes one colour followed by the label of the next field, so the last
        // colour is appended on its own through v_2.i.
        o_2.v(this.backgroundColor, sb, ", textColor=");
        o_2.v(this.textColor, sb, ", iconColor=");
        o_2.v(this.iconColor, sb, ", disabledTextColor=");
        o_2.v(this.disabledTextColor, sb, ", disabledIconColor=");
        sb.append((Object) v_2.i(this.disabledIconColor));
        sb.append(")");
        return sb.toString();
    }
}
