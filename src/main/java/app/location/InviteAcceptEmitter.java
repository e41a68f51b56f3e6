/*
 * Coroutine body that accepts a pending invite. invoke creates a fresh copy through create and
 * runs invokeSuspend at once with Unit, so the steps run synchronously with no suspension point.
 * The body does four things in order. It records the multiple-scans flag from the
 * PendingInviteResult on the state's busyFlow, disables the state, passes the key-exchange payload
 * and the value of getInviteEkPub() to AppComponent.acceptInvite, and finally clears the pending
 * entry on the repository.
 */
package app.location;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import net.af0.where.e2ee.KeyExchangeInitPayload;
import net.af0.where.e2ee.PendingInviteResult;

public final class InviteAcceptEmitter extends SuspendLambda implements Function2 {
    public final PendingInviteResult $pendingInvite;
    public final KeyExchangeInitPayload $payload;
    /**
     * The repository's state must be a LocationStateHolder and its session an AppComponent, or the
     * casts in invokeSuspend throw ClassCastException.
     */
    public final SharingRepository $repository;

    public InviteAcceptEmitter(SharingRepository sharingRepository, PendingInviteResult pendingInviteResult, KeyExchangeInitPayload keyExchangeInitPayload, Continuation continuation) {
        super(2, continuation);
        this.$repository = sharingRepository;
        this.$pendingInvite = pendingInviteResult;
        this.$payload = keyExchangeInitPayload;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return new InviteAcceptEmitter(this.$repository, this.$pendingInvite, this.$payload, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        InviteAcceptEmitter inviteAcceptEmitter = (InviteAcceptEmitter) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        inviteAcceptEmitter.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure result passed in is rethrown here, before any of the four steps run.
        ResultKt.throwOnFailure(obj);
        SharingRepository sharingRepository = this.$repository;
        // Publishes the multiple-scans flag to the state flow
        ((LocationStateHolder) sharingRepository.state).busyFlow.k(null, Boolean.valueOf(this.$pendingInvite.getMultipleScansDetected()));
        ((LocationStateHolder) sharingRepository.state).setEnabled(false);
        ((AppComponent) sharingRepository.session).acceptInvite(this.$payload, this.$pendingInvite.getInviteEkPub());
        // clearPending runs last, so if acceptInvite or an earlier step throws, the pending entry
        // is not cleared.
        sharingRepository.clearPending(null);
        return Unit.INSTANCE;
    }
}
