/*
 * Coroutine body that calls b() on the captured Q1.a_2 object only when no permission is granted
 * yet. invoke makes a fresh copy through create and runs invokeSuspend at once with Unit, so it
 * never suspends.
 */
package app.location;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class NavigatorInvoker extends SuspendLambda implements Function2 {
    public final Q1.a_2 $permissionState;

    public NavigatorInvoker(Q1.a_2 permissionState, Continuation continuation) {
        super(2, continuation);
        this.$permissionState = permissionState;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return new NavigatorInvoker(this.$permissionState, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        NavigatorInvoker navigatorInvoker = (NavigatorInvoker) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        navigatorInvoker.invokeSuspend(unit);
        return unit;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Q1.a_2 permissionState = this.$permissionState;
        // The check runs on every execution, so once anyPermissionGranted returns true, running
        // this again does nothing. A failure result passed in has already been rethrown by this
        // point.
        if (!FriendsScreenKt.anyPermissionGranted(permissionState)) {
            permissionState.b();
        }
        return Unit.INSTANCE;
    }
}
