/*
 * Two-step callback for one friend entry: it reads the friend's id, hands it to onId, then calls
 * onSuccess.
 */
package app.location;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import net.af0.where.e2ee.FriendEntry;

public final class FriendIdAction implements Function0 {
    public final Function1<String, Unit> onId;
    public final Function0 onSuccess;
    public final FriendEntry friend;

    public FriendIdAction(Function1 onId, FriendEntry friend, Function0 onSuccess) {
        this.onId = onId;
        this.friend = friend;
        this.onSuccess = onSuccess;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        String id = this.friend.getId();
        // onSuccess runs only after onId returns, so an exception from onId skips it. The id is
        // read again on each invoke.
        this.onId.invoke(id);
        this.onSuccess.invoke();
        return Unit.INSTANCE;
    }
}
