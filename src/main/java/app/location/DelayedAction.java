/*
 * Callback that sets the captured G.c0_2 flag to false through OpenSourceLicenses.setShowDialog
 * and then runs the wrapped action. Both switch branches do the same thing, so the variant number
 * does not change behaviour.
 */
package app.location;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DelayedAction implements Function0 {
    public final int variant;
    public final Function0 $action;
    public final G.c0_2 $state;

    public DelayedAction(Function0 action, G.c0_2 state, int i) {
        this.variant = i;
        this.$action = action;
        this.$state = state;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                // The flag is cleared before the action runs, so it is already false even if the
                // action throws.
                OpenSourceLicenses.setShowDialog(this.$state, false);
                this.$action.invoke();
                break;
            default:
                OpenSourceLicenses.setShowDialog(this.$state, false);
                this.$action.invoke();
                break;
        }
        return Unit.INSTANCE;
    }
}
