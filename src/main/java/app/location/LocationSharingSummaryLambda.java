/*
 * Lets the friends screen be passed where a two-argument function is expected. The constructor
 * captures twenty-five values: the user's location, a boxed accuracy, four lists, a set, two maps,
 * two strings, a boolean, a connection status, an S.p_2 value and eleven callbacks. invoke casts
 * its first argument to G.p_2 and forwards every captured value, in constructor order, together
 * with it and a flags value to FriendsScreenKt.FriendsScreen. Nothing is computed or checked here,
 * so the caller supplies every input as is.
 */
package app.location;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import net.af0.where.e2ee.ConnectionStatus;
import net.af0.where.model.UserLocation;

public final class LocationSharingSummaryLambda implements Function2 {
    public final UserLocation $myLocation;
    /**
     * A boxed Double, so a null can be captured, and it is passed on unchanged.
     */
    public final Double $accuracy;
    public final List $activeReceived;
    public final List $sharingInvites;
    public final List $errorAnalytics;
    public final List $myshareIds;
    public final String $shareLabel;
    public final Function1 $excludeFromSharingToggle;
    public final Set $excludedFromSharingSet;
    public final Map $excludedFromSharing;
    public final Function1 $onShowQR;
    public final Function1 $copyUrlToClipboardAction;
    /**
     * Fixed at construction like every field here, so a different value needs a new instance.
     */
    public final boolean $shouldCardBeExpanded;
    public final Function1 $generateQRAction;
    public final Map $sharingSettings;
    public final Function2 $onShareLabelClick;
    public final ConnectionStatus $connectionStatus;
    public final Function0 $confirmAction;
    public final Function0 $locationProviderCan;
    public final Function2 $rightExtra;
    public final Function1 $rightFooter;
    public final String $rightFooterAction;
    public final Function1 $rightExtraCardClick;
    public final Function0 $backContent;
    public final S.p_2 $backButton;

    /**
     * The trailing changed argument is not stored; only the twenty-five values above reach
     * FriendsScreen.
     */
    public LocationSharingSummaryLambda(UserLocation myLocation, Double accuracy, List activeReceived, List sharingInvites, List errorAnalytics, List myshareIds, String shareLabel, Function1 excludeFromSharingToggle, Set excludedFromSharingSet, Map excludedFromSharing, Function1 onShowQR, Function1 copyUrlToClipboardAction, boolean shouldCardBeExpanded, Function1 generateQRAction, Map sharingSettings, Function2 onShareLabelClick, ConnectionStatus connectionStatus, Function0 confirmAction, Function0 locationProviderCan, Function2 rightExtra, Function1 rightFooter, String rightFooterAction, Function1 rightExtraCardClick, Function0 backContent, S.p_2 backButton, int changed) {
        this.$myLocation = myLocation;
        this.$accuracy = accuracy;
        this.$activeReceived = activeReceived;
        this.$sharingInvites = sharingInvites;
        this.$errorAnalytics = errorAnalytics;
        this.$myshareIds = myshareIds;
        this.$shareLabel = shareLabel;
        this.$excludeFromSharingToggle = excludeFromSharingToggle;
        this.$excludedFromSharingSet = excludedFromSharingSet;
        this.$excludedFromSharing = excludedFromSharing;
        this.$onShowQR = onShowQR;
        this.$copyUrlToClipboardAction = copyUrlToClipboardAction;
        this.$shouldCardBeExpanded = shouldCardBeExpanded;
        this.$generateQRAction = generateQRAction;
        this.$sharingSettings = sharingSettings;
        this.$onShareLabelClick = onShareLabelClick;
        this.$connectionStatus = connectionStatus;
        this.$confirmAction = confirmAction;
        this.$locationProviderCan = locationProviderCan;
        this.$rightExtra = rightExtra;
        this.$rightFooter = rightFooter;
        this.$rightFooterAction = rightFooterAction;
        this.$rightExtraCardClick = rightExtraCardClick;
        this.$backContent = backContent;
        this.$backButton = backButton;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        G.p_2 composer = (G.p_2) obj;
        ((Number) obj2).intValue();
        // The flags always come from G.d_2.R(1). The second argument is only cast to Number,
        // throwing ClassCastException for any other type, and its value is dropped.
        int changedFlags = G.d_2.R(1);
        Function0 backContent = this.$backContent;
        S.p_2 backButton = this.$backButton;
        // The argument order must match FriendsScreen's parameters exactly, because neighbours
        // share types. activeReceived, sharingInvites, errorAnalytics and myshareIds are all raw
        // List, and many callbacks are Function1, so swapping two would still compile but feed the
        // wrong data.
        FriendsScreenKt.FriendsScreen(this.$myLocation, this.$accuracy, this.$activeReceived, this.$sharingInvites, this.$errorAnalytics, this.$myshareIds, this.$shareLabel, this.$excludeFromSharingToggle, this.$excludedFromSharingSet, this.$excludedFromSharing, this.$onShowQR, this.$copyUrlToClipboardAction, this.$shouldCardBeExpanded, this.$generateQRAction, this.$sharingSettings, this.$onShareLabelClick, this.$connectionStatus, this.$confirmAction, this.$locationProviderCan, this.$rightExtra, this.$rightFooter, this.$rightFooterAction, this.$rightExtraCardClick, backContent, backButton, composer, changedFlags);
        return Unit.INSTANCE;
    }
}
