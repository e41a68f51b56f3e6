/*
 * Composable button bodies for MainActivity, selected by kind: 0 draws a button with lockIcon
 * whose click requests the camera permission, 1 draws one with badgeIcon that opens app settings,
 * and any other kind draws one with messageIcon that runs a MessageAction built with a looked-up
 * string. Each body builds its click action once, stores it in the composer, rebuilds it only when
 * its inputs change, and passes it to D.u1_2.h.
 */
package app.location;

import net.af0.where.MainActivity;

import ui.MessageAction;

public final class MainActivityContent implements T3.f_2 {
    public final int kind;
    public final MainActivity activity;
    public final G.c0_2 visibleState;

    private final Object messageButton(G.p_2 composer, int i) {
        // The body is skipped through composer.O() only when the low two bits of i equal 2 and
        // composer.A() returns true; for example i = 2 may skip, while i = 3 or i = 0 always
        // draws.
        if ((i & 3) == 2 && composer.A()) {
            composer.O();
        } else {
            String text = i0.c_2.T(C4.a_2.U, composer);
            composer.T(-1746271574);
            MainActivity mainActivity = this.activity;
            // The stored MessageAction is rebuilt when the activity, visibleState or text differs,
            // or when the slot still holds G.l_2.a; otherwise the earlier instance is reused.
            boolean changed = composer.h(mainActivity) | composer.f(this.visibleState) | composer.f(text);
            Object remembered = composer.J();
            if (changed || remembered == G.l_2.a) {
                remembered = new MessageAction(mainActivity, this.visibleState, text, 3);
                composer.c0(remembered);
            }
            composer.p(false);
            D.u1_2.h((T3.a_2) remembered, null, false, null, null, null, ButtonIcons.messageIcon, composer, 805306368, 510);
        }
        return D3.C_2.a;
    }

    private final Object requestPermissionButton(G.p_2 composer, int i) {
        if ((i & 3) == 2 && composer.A()) {
            composer.O();
        } else {
            composer.T(-1633490746);
            MainActivity mainActivity = this.activity;
            // CameraPermissionDenied kind 0 is stored after its first build and reused until
            // composer.h reports a different activity.
            boolean changed = composer.h(mainActivity);
            Object remembered = composer.J();
            if (changed || remembered == G.l_2.a) {
                remembered = new CameraPermissionDenied(mainActivity, this.visibleState, 0);
                composer.c0(remembered);
            }
            composer.p(false);
            D.u1_2.h((T3.a_2) remembered, null, false, null, null, null, ButtonIcons.lockIcon, composer, 805306368, 510);
        }
        return D3.C_2.a;
    }

    private final Object settingsButton(G.p_2 composer, int i) {
        if ((i & 3) == 2 && composer.A()) {
            composer.O();
        } else {
            composer.T(-1633490746);
            MainActivity mainActivity = this.activity;
            boolean changed = composer.h(mainActivity);
            Object remembered = composer.J();
            if (changed || remembered == G.l_2.a) {
                remembered = new CameraPermissionDenied(mainActivity, this.visibleState, 1);
                composer.c0(remembered);
            }
            composer.p(false);
            D.u1_2.h((T3.a_2) remembered, null, false, null, null, null, ButtonIcons.badgeIcon, composer, 805306368, 510);
        }
        return D3.C_2.a;
    }

    public MainActivityContent(MainActivity mainActivity, G.c0_2 state, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.visibleState = state;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return requestPermissionButton((G.p_2) obj, ((Number) obj2).intValue());
            case 1:
                return settingsButton((G.p_2) obj, ((Number) obj2).intValue());
            default:
                return messageButton((G.p_2) obj, ((Number) obj2).intValue());
        }
    }
}
