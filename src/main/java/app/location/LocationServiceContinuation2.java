/*
 * Continuation object for LocationService.run. invokeSuspend stores the incoming result, sets the
 * top bit of label and calls run again with the service and this object. The public L$0 and Z$
 * fields are slots that run can fill between calls.
 */
package app.location;

import net.af0.where.LocationService;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LocationServiceContinuation2 extends ContinuationImpl {
    public Object L$0;
    public boolean Z$0;
    public boolean Z$1;
    public boolean Z$2;
    public Object result;
    public int label;
    public final LocationService this$0;

    public LocationServiceContinuation2(LocationService locationService, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = locationService;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR with Integer.MIN_VALUE sets only the sign bit and keeps the lower bits, so label 2
        // becomes 0x80000002.
        this.label |= Integer.MIN_VALUE;
        return LocationService.run(this.this$0, this);
    }
}
