/*
 * Handles a choice in a picker. Each invoke first clears the dialog flag through
 * OpenSourceLicenses.setShowDialog and then hands a fixed value to the onSelected callback. The
 * value depends on the variant given at construction: 0 to 3 pass 1800, 3600, 14400 and 28800, and
 * any other variant passes null.
 */
package app.location;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DurationPickerAction implements Function0 {
    public final int variant;
    public final Function1<Long, Unit> $onSelected;
    public final G.c0_2 $showDialog;

    public DurationPickerAction(Function1 onSelected, G.c0_2 showDialog, int i) {
        this.variant = i;
        this.$onSelected = onSelected;
        this.$showDialog = showDialog;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // For example, variant 2 clears the flag and calls onSelected with 14400. Variant 4 or -1
        // takes the default branch and passes null, so the callback must accept null.
        switch (this.variant) {
            case 0:
                // The flag is cleared before the callback runs, so the dialog state is already
                // false if onSelected throws.
                OpenSourceLicenses.setShowDialog(this.$showDialog, false);
                this.$onSelected.invoke(1800L);
                break;
            case 1:
                OpenSourceLicenses.setShowDialog(this.$showDialog, false);
                this.$onSelected.invoke(3600L);
                break;
            case 2:
                OpenSourceLicenses.setShowDialog(this.$showDialog, false);
                this.$onSelected.invoke(14400L);
                break;
            case 3:
                OpenSourceLicenses.setShowDialog(this.$showDialog, false);
                this.$onSelected.invoke(28800L);
                break;
            default:
                OpenSourceLicenses.setShowDialog(this.$showDialog, false);
                this.$onSelected.invoke(null);
                break;
        }
        return Unit.INSTANCE;
    }
}
