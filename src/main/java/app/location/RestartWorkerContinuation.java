/*
 * Continuation object for LocationServiceRestartWorker.restartLocationService. invokeSuspend
 * stores the result, sets the top bit of label and calls the method again with this object, which
 * offers a WhereApplication slot and a List slot.
 */
package app.location;

import java.util.List;

import net.af0.where.LocationServiceRestartWorker;
import net.af0.where.WhereApplication;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RestartWorkerContinuation extends ContinuationImpl {
    public WhereApplication L$0;
    public List L$1;
    public Object result;
    public int label;
    public final LocationServiceRestartWorker this$0;

    public RestartWorkerContinuation(LocationServiceRestartWorker locationServiceRestartWorker, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = locationServiceRestartWorker;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit keeps the lower bits, so label 1 becomes 0x80000001.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.restartLocationService(this);
    }
}
