/*
 * Chains two no-argument callbacks so one callback slot can trigger both. The pair and the variant
 * are fixed at construction.
 */
package app.location;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs first, then second, and both variants are identical. If first throws, second is skipped.
 */
public final class SequenceAction implements Function0 {
    public final int variant;
    public final Function0 first;
    public final Function0 second;

    public SequenceAction(Function0 first, Function0 second, int variant) {
        this.variant = variant;
        this.first = first;
        this.second = second;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                // The values returned by both calls are dropped, and invoke always returns Unit.
                this.first.invoke();
                this.second.invoke();
                break;
            default:
                this.first.invoke();
                this.second.invoke();
                break;
        }
        return Unit.INSTANCE;
    }
}
