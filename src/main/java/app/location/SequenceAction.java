package app.location;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs $a, then $b, and both variants are identical. If $a throws, $b is skipped.
 */
public final class SequenceAction implements Function0 {
    public final int variant;
    public final Function0 $a;
    public final Function0 $b;

    public SequenceAction(Function0 first, Function0 second, int i) {
        this.variant = i;
        this.$a = first;
        this.$b = second;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                this.$a.invoke();
                this.$b.invoke();
                break;
            default:
                this.$a.invoke();
                this.$b.invoke();
                break;
        }
        return Unit.INSTANCE;
    }
}
