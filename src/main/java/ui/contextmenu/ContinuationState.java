/*
 * Resumable state object holding a stateHolder, the last resumed result and a label. invokeSuspend
 * records the result, marks the label and passes itself to L4.d_2.e.
 */
package ui.contextmenu;

import I3.d_2;

import K3.c_2;

import k0.D_2;

public final class ContinuationState extends c_2 {
    public D_2 stateHolder;
    public Object result;
    public int label;

    public ContinuationState(d_2 continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The result is saved on this object before it is passed on, so the call below receives it
        // through this.
        this.result = obj;
        // Sign bit flags the continuation as resumed.
        this.label |= Integer.MIN_VALUE;
        return L4.d_2.e(null, this);
    }
}
