/*
 * Lets the friends list be passed where a two-argument function is expected. It captures three
 * lists, a string, a set, two maps, ten callbacks and two flag integers. invoke casts its first
 * argument to G.p_2 and forwards all the captured values to OpenSourceLicenses.FriendsList in
 * constructor order. Unlike FriendRowLambda and LocationSharingSummaryLambda, it keeps its flag
 * integers and derives both flag words from them.
 */
package app.location;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SharingContentLambda implements Function2 {
    /**
     * $$changed is ORed with 1 before use, while $$changed1 is passed on without any bit added.
     */
    public final int $$changed;
    public final int $$changed1;
    public final List $activeReceived;
    public final List $blocked;
    public final String $commonGroup;
    public final Function1 $onBlock;
    public final Function1 $onCancel;
    public final Function0 $onClose;
    public final Function0 $onConfirm;
    public final Function1 $onDismiss;
    public final Function0 $onDone;
    public final Function1 $onFriendSelected;
    public final Function1 $onOpenSettings;
    public final Function2 $rightSectionHeader;
    public final Function2 $sharingContent;
    public final List $sharingInvites;
    public final Map $sharingLabel;
    public final Map $sharingSettings;
    public final Set $thisSet;

    public SharingContentLambda(List activeReceived, List sharingInvites, List blocked, String commonGroup, Function1 onFriendSelected, Set thisSet, Map sharingLabel, Map sharingSettings, Function2 sharingContent, Function1 onDismiss, Function0 onConfirm, Function1 onCancel, Function0 onDone, Function2 rightSectionHeader, Function1 onOpenSettings, Function0 onClose, Function1 onBlock, int changed, int changed1) {
        this.$activeReceived = activeReceived;
        this.$sharingInvites = sharingInvites;
        this.$blocked = blocked;
        this.$commonGroup = commonGroup;
        this.$onFriendSelected = onFriendSelected;
        this.$thisSet = thisSet;
        this.$sharingLabel = sharingLabel;
        this.$sharingSettings = sharingSettings;
        this.$sharingContent = sharingContent;
        this.$onDismiss = onDismiss;
        this.$onConfirm = onConfirm;
        this.$onCancel = onCancel;
        this.$onDone = onDone;
        this.$rightSectionHeader = rightSectionHeader;
        this.$onOpenSettings = onOpenSettings;
        this.$onClose = onClose;
        this.$onBlock = onBlock;
        this.$$changed = changed;
        this.$$changed1 = changed1;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        G.p_2 composer = (G.p_2) obj;
        ((Number) obj2).intValue();
        // Bit 0 is forced on whatever the caller gave, so changed 6 becomes 7 and changed 7 stays
        // 7; the result then goes through G.d_2.R.
        int changedFlags = G.d_2.R(this.$$changed | 1);
        // The second flag word goes through G.d_2.R as given.
        int changedFlags1 = G.d_2.R(this.$$changed1);
        List activeReceived = this.$activeReceived;
        List sharingInvites = this.$sharingInvites;
        List blocked = this.$blocked;
        String commonGroup = this.$commonGroup;
        Function1 onFriendSelected = this.$onFriendSelected;
        Set thisSet = this.$thisSet;
        Map sharingLabel = this.$sharingLabel;
        Map sharingSettings = this.$sharingSettings;
        Function2 sharingContent = this.$sharingContent;
        Function1 onDismiss = this.$onDismiss;
        Function0 onConfirm = this.$onConfirm;
        Function0 onDone = this.$onDone;
        Function2 rightSectionHeader = this.$rightSectionHeader;
        Function1 onOpenSettings = this.$onOpenSettings;
        Function0 onClose = this.$onClose;
        Function1 onBlock = this.$onBlock;
        // $onCancel is read straight from the field while the rest go through locals, and the
        // order still matches the constructor, with onConfirm before onCancel. All three lists are
        // raw List and both maps raw Map, so a swap here would compile and pass the wrong data.
        OpenSourceLicenses.FriendsList(activeReceived, sharingInvites, blocked, commonGroup, onFriendSelected, thisSet, sharingLabel, sharingSettings, sharingContent, onDismiss, onConfirm, this.$onCancel, onDone, rightSectionHeader, onOpenSettings, onClose, onBlock, composer, changedFlags, changedFlags1);
        return Unit.INSTANCE;
    }
}
