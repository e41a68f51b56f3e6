/*
 * Places a popup from the anchor bounds plus a packed offset. x and y are computed separately
 * through l_2.g and then joined by a_2.f.
 */
package ui.contextmenu;

import L0.i_2;
import L0.k_2;

import L4.l_2;

import P0.B;

import V3.a_2;

public final class AlignmentOffsetModifier implements B {
    public final long offset;

    public AlignmentOffsetModifier(long offset) {
        this.offset = offset;
    }

    @Override
    public final long a(i_2 anchorBounds, long windowSize, k_2 layoutDirection, long popupSize) {
        long offset = this.offset;
        // The high 32 bits hold x and the low 32 bits hold y. For example, offset (10L << 32) | 20
        // gives offsetX 10 and offsetY 20.
        int offsetX = (int) (offset >> 32);
        int offsetY = (int) (4294967295L & offset);
        // popupSize and windowSize are split the same way into width and height. Only the x call
        // depends on layout direction; the y call always passes true.
        return a_2.f(l_2.g(anchorBounds.a + offsetX, (int) (popupSize >> 32), (int) (windowSize >> 32), layoutDirection == k_2.Ltr), l_2.g(anchorBounds.b + offsetY, (int) (popupSize & 4294967295L), (int) (4294967295L & windowSize), true));
    }
}
