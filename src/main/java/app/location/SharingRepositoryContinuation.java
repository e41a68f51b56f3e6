/*
 * Continuation object for SharingRepository.load. invokeSuspend stores the incoming result, sets
 * the top bit of label and calls load again with the repository and this object, which also offers
 * one List slot.
 */
package app.location;

import java.util.List;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SharingRepositoryContinuation extends ContinuationImpl {
    public List L$0;
    public Object result;
    public int label;
    public final SharingRepository this$0;

    public SharingRepositoryContinuation(SharingRepository sharingRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = sharingRepository;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return SharingRepository.load(this.this$0, this);
    }
}
