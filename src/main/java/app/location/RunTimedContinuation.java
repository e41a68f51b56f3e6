/*
 * Continuation frame for LocationViewModel.runTimed, holding timestamp for it; invokeSuspend
 * stores the resumed value, sets the top bit of label and calls runTimed(null, this) again.
 */
package app.location;

public final class RunTimedContinuation extends K3.c_2 {
    public long timestamp;
    public Object result;
    public int label;
    public final LocationViewModel owner;

    public RunTimedContinuation(LocationViewModel locationViewModel, K3.c_2 continuationImpl) {
        super(continuationImpl);
        this.owner = locationViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.runTimed(null, this);
    }
}
