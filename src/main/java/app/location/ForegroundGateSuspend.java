/*
 * Suspend lambda that maps a Boolean input to a Boolean answer using the LocationPublisher it was
 * built with. invoke makes a fresh instance through create, which stores the input in enabled, and
 * then runs invokeSuspend on that instance, so each call reads only its own argument.
 */
package app.location;

public final class ForegroundGateSuspend extends K3.i_2 implements T3.f_2 {
    public boolean enabled;
    public final LocationPublisher service;

    public ForegroundGateSuspend(LocationPublisher locationPublisher, I3.d_2 continuation) {
        super(2, continuation);
        this.service = locationPublisher;
    }

    @Override
    public final I3.d_2 create(Object obj, I3.d_2 continuation) {
        ForegroundGateSuspend foregroundGateSuspend = new ForegroundGateSuspend(this.service, continuation);
        // enabled drives the result: with false the answer is true whatever publishJob holds, and
        // with true and publishJob null it is also true, because the null check short-circuits
        // before publishJob.d() is called.
        foregroundGateSuspend.enabled = ((Boolean) obj).booleanValue();
        return foregroundGateSuspend;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Boolean) obj).booleanValue();
        return ((ForegroundGateSuspend) create(obj, (I3.d_2) obj2)).invokeSuspend(D3.C_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        J3.a_2 coroutineSingletons = J3.a_2.COROUTINE_SUSPENDED;
        I1.f_2.i0(obj);
        // False only while enabled and the publish job is still active
        return Boolean.valueOf(!(this.enabled && this.service.publishJob != null && this.service.publishJob.d()));
    }
}
