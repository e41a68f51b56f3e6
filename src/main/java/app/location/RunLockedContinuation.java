/*
 * Continuation frame for LocationViewModel.runLocked, holding state and job for it; invokeSuspend
 * saves the resumed value, sets the top bit of label and calls runLocked(null, this) again.
 */
package app.location;

public final class RunLockedContinuation extends K3.c_2 {
    public Object state;
    public n4.d_2 job;
    public Object result;
    public int label;
    public final LocationViewModel owner;

    public RunLockedContinuation(LocationViewModel locationViewModel, K3.c_2 continuationImpl) {
        super(continuationImpl);
        this.owner = locationViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.runLocked(null, this);
    }
}
