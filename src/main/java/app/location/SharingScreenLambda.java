/*
 * Supplies six content functions for MainActivity, chosen by the index given at construction.
 * Indices 0 to 4 each make one D.u1_2.h call with an icon from ButtonIcons and a
 * MainActivityAction whose variant is the index plus 7. Any other index wraps a new
 * MainScreenContent for the activity through O.f_2.b and passes it to D.d0_2.a. Every branch first
 * casts the first argument to G.p_2 and calls O() instead when the low two bits of the second
 * argument equal 2 and A() returns true.
 */
package app.location;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import net.af0.where.MainActivity;

public final class SharingScreenLambda implements Function2 {
    /**
     * The pairs are: 0 uses okIcon with action 7, 1 closeIcon with 8, 2 addIcon with 9, 3 chatIcon
     * with 10, and 4 keyIcon with 11.
     */
    public final int screenIndex;
    public final MainActivity activity;

    public SharingScreenLambda(MainActivity activity, int i) {
        this.screenIndex = i;
        this.activity = activity;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.screenIndex) {
            case 0:
                G.p_2 composer = (G.p_2) obj;
                // For example, flags 2 or 6 give 2 after masking with 3 and may take the O() path.
                // Flags 0, 1 or 3 always reach the button call.
                if ((((Number) obj2).intValue() & 3) == 2 && composer.A()) {
                    composer.O();
                } else {
                    // T(5004770) and p(false) bracket the action lookup, and both sit inside the
                    // else, so either both run or neither does.
                    composer.T(5004770);
                    MainActivity mainActivity = this.activity;
                    boolean changed = composer.h(mainActivity);
                    Object next = composer.J();
                    // A new MainActivityAction is built only when h(activity) is true or J()
                    // yields the G.l_2.a marker. Otherwise the object from J() is cast to
                    // Function0 for the button, and anything else there would throw
                    // ClassCastException.
                    if (changed || next == G.l_2.a) {
                        next = new MainActivityAction(mainActivity, 7);
                        // The new action goes to c0 before p(false) closes the bracket.
                        composer.c0(next);
                    }
                    composer.p(false);
                    D.u1_2.h((Function0) next, null, false, null, null, null, ButtonIcons.okIcon, composer, 805306368, 510);
                }
                return Unit.INSTANCE;
            case 1:
                G.p_2 composer2 = (G.p_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer2.A()) {
                    composer2.O();
                } else {
                    // Same steps as case 0, differing only in action variant 8 and closeIcon;
                    // cases 2 to 4 follow the same pattern.
                    composer2.T(5004770);
                    MainActivity mainActivity2 = this.activity;
                    boolean changed2 = composer2.h(mainActivity2);
                    Object next2 = composer2.J();
                    if (changed2 || next2 == G.l_2.a) {
                        next2 = new MainActivityAction(mainActivity2, 8);
                        composer2.c0(next2);
                    }
                    composer2.p(false);
                    D.u1_2.h((Function0) next2, null, false, null, null, null, ButtonIcons.closeIcon, composer2, 805306368, 510);
                }
                return Unit.INSTANCE;
            case 2:
                G.p_2 composer3 = (G.p_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer3.A()) {
                    composer3.O();
                } else {
                    composer3.T(5004770);
                    MainActivity mainActivity3 = this.activity;
                    boolean changed3 = composer3.h(mainActivity3);
                    Object next3 = composer3.J();
                    if (changed3 || next3 == G.l_2.a) {
                        next3 = new MainActivityAction(mainActivity3, 9);
                        composer3.c0(next3);
                    }
                    composer3.p(false);
                    D.u1_2.h((Function0) next3, null, false, null, null, null, ButtonIcons.addIcon, composer3, 805306368, 510);
                }
                return Unit.INSTANCE;
            case 3:
                G.p_2 composer4 = (G.p_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer4.A()) {
                    composer4.O();
                } else {
                    composer4.T(5004770);
                    MainActivity mainActivity4 = this.activity;
                    boolean changed4 = composer4.h(mainActivity4);
                    Object next4 = composer4.J();
                    if (changed4 || next4 == G.l_2.a) {
                        next4 = new MainActivityAction(mainActivity4, 10);
                        composer4.c0(next4);
                    }
                    composer4.p(false);
                    D.u1_2.h((Function0) next4, null, false, null, null, null, ButtonIcons.chatIcon, composer4, 805306368, 510);
                }
                return Unit.INSTANCE;
            case 4:
                G.p_2 composer5 = (G.p_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer5.A()) {
                    composer5.O();
                } else {
                    composer5.T(5004770);
                    MainActivity mainActivity5 = this.activity;
                    boolean changed5 = composer5.h(mainActivity5);
                    Object next5 = composer5.J();
                    if (changed5 || next5 == G.l_2.a) {
                        next5 = new MainActivityAction(mainActivity5, 11);
                        composer5.c0(next5);
                    }
                    composer5.p(false);
                    D.u1_2.h((Function0) next5, null, false, null, null, null, ButtonIcons.keyIcon, composer5, 805306368, 510);
                }
                return Unit.INSTANCE;
            // Any index other than 0 to 4, including negatives, lands here. This path does no J()
            // lookup and creates a new MainScreenContent each time it passes the mask check.
            default:
                G.p_2 composer6 = (G.p_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer6.A()) {
                    composer6.O();
                } else {
                    D.d0_2.a(null, null, null, O.f_2.b(-652024111, new MainScreenContent(this.activity), composer6), composer6, 3072);
                }
                return Unit.INSTANCE;
        }
    }
}
