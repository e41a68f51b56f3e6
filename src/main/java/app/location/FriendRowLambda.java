/*
 * Lets one friend row be passed where a two-argument function is expected. invoke casts its first
 * argument to G.p_2 and forwards the captured entry, the two flags, the three callbacks and a
 * flags value to OpenSourceLicenses.FriendRow.
 */
package app.location;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import net.af0.where.e2ee.FriendEntry;

public final class FriendRowLambda implements Function2 {
    public final FriendEntry $friend;
    public final boolean $isEnabled;
    public final boolean $selected;
    public final Function0 $trackedFriendsChanged;
    public final Function0 $showFriendRequestDialog;
    public final Function1 $updateRemoteUsers;

    /**
     * The changed argument is accepted but not stored, so it has no effect on the flags passed
     * later.
     */
    public FriendRowLambda(FriendEntry friendEntry, boolean selected, boolean isEnabled, Function0 trackedFriendsChanged, Function0 showFriendRequestDialog, Function1 updateRemoteUsers, int changed) {
        this.$friend = friendEntry;
        this.$selected = selected;
        this.$isEnabled = isEnabled;
        this.$trackedFriendsChanged = trackedFriendsChanged;
        this.$showFriendRequestDialog = showFriendRequestDialog;
        this.$updateRemoteUsers = updateRemoteUsers;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        G.p_2 composer = (G.p_2) obj;
        ((Number) obj2).intValue();
        // The flags always come from G.d_2.R(1). The integer passed as the second argument is only
        // cast to Number, which throws ClassCastException for any other type, and its value is
        // discarded.
        int changedFlags = G.d_2.R(1);
        FriendEntry friendEntry = this.$friend;
        Function0 showFriendRequestDialog = this.$showFriendRequestDialog;
        Function1 updateRemoteUsers = this.$updateRemoteUsers;
        OpenSourceLicenses.FriendRow(friendEntry, this.$selected, this.$isEnabled, this.$trackedFriendsChanged, showFriendRequestDialog, updateRemoteUsers, composer, changedFlags);
        return Unit.INSTANCE;
    }
}
