/*
 * Coroutine body that reacts to a connection failure. It calls setEnabled(false) on the
 * repository's state and then emits a ConnectionStatus.Error through the repository's session.
 * invoke builds a fresh copy bound to the given continuation through create and runs invokeSuspend
 * at once with Unit, so the body runs synchronously and never suspends. It works only through the
 * captured SharingRepository, casting its state to LocationStateHolder and its session to
 * AppComponent.
 */
package app.location;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import net.af0.where.e2ee.ConnectionStatus;

public final class ConnectionErrorEmitter extends SuspendLambda implements Function2 {
    public final SharingRepository $repository;

    public ConnectionErrorEmitter(SharingRepository sharingRepository, Continuation continuation) {
        super(2, continuation);
        this.$repository = sharingRepository;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return new ConnectionErrorEmitter(this.$repository, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        ConnectionErrorEmitter connectionErrorEmitter = (ConnectionErrorEmitter) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        connectionErrorEmitter.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure result passed in is rethrown here, before any state changes.
        ResultKt.throwOnFailure(obj);
        // setEnabled(false) runs before emitError, so the state is already disabled even if
        // emitError throws. If the state cast fails with ClassCastException, no error is emitted.
        SharingRepository sharingRepository = this.$repository;
        ((LocationStateHolder) sharingRepository.state).setEnabled(false);
        ((AppComponent) sharingRepository.session).emitError(new ConnectionStatus.Error(A1.w_2.d(V2.e_2.a, C4.a_2.m0)));
        return Unit.INSTANCE;
    }
}
