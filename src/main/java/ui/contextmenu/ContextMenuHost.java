/*
 * Collects context menu entries and renders them. addItem$default wraps an icon, an enabled flag
 * and an action into an entry and appends it to items. Content invokes each entry by index, from 0
 * to size, with the colours and the composer.
 */
package ui.contextmenu;

import A.U_2;

import G.p_2;

import G.s0;

import Q.q_2;

import n.x_2;

import O.a_2;

import D.b_2;

import T3.g_2;

public final class ContextMenuHost {
    public final q_2 items;

    public ContextMenuHost() {
        this.items = new q_2();
    }

    public final void Content(ContextMenuColors contextMenuColors, p_2 composer, int i) {
        composer.U(1320309496);
        // composer.f true adds 4 for the colours and 32 for the host; false adds 2 and 16. With
        // both false and i equal to 0, i2 is 18, and 18 & 19 is 18, so when composer.A() holds,
        // O() runs instead of the entries.
        int i2 = (composer.f(contextMenuColors) ? 4 : 2) | i | (composer.f(this) ? 32 : 16);
        if ((i2 & 19) == 18 && composer.A()) {
            composer.O();
        } else {
            q_2 items = this.items;
            int size = items.size();
            for (int i3 = 0; i3 < size; i3++) {
                ((g_2) items.get(i3)).invoke(contextMenuColors, composer, i2 & 14);
            }
        }
        s0 t = composer.t();
        if (t != null) {
            // Only when composer.t() is non-null, stores on it an object built from the original
            // i, this and the colours.
            t.d = new U_2(i, 7, this, contextMenuColors);
        }
    }

    public static void addItem$default(ContextMenuHost contextMenuHost, b_2 icon, boolean enabled, T3.a_2 action) {
        // Dereferences the host, so a null host fails with NullPointerException before anything is
        // added.
        contextMenuHost.getClass();
        contextMenuHost.items.add(new a_2(262103052, new x_2(icon, enabled, action), true));
    }
}
