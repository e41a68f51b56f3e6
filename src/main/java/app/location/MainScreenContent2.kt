/*
 * Builds the main screen for a MainActivity through a composer object. It hands each needed
 * viewModel property to i0.c_2.n, keeps dialog flags, a selection and callbacks in objects stored
 * with composer.c0, and passes the values and callbacks to FriendsScreen. After that it adds, in a
 * fixed order, the info, notice, alert, invite-removal, loading, link, invite QR, QR naming and
 * key-exchange naming parts, each gated by a flag or a non-null value. The dialog flag holders are
 * shared by the menu callback and by each dialog's dismiss and content wrappers.
 */
package app.location

import invite.InviteQrDialog
import net.af0.where.MainActivity
import net.af0.where.e2ee.InviteState

/**
 * Holds only the activity; state for each run comes from the activity's viewModel or from objects
 * handed to composer.c0, not from fields of this class.
 */
class MainScreenContent2(
    @JvmField val activity: MainActivity,
) : Function2<G.p_2, Int, Unit> {
    /**
     * The suppression covers the casts of values returned by composer.J(), which come back untyped
     * and are cast to the function or holder type stored in that same block.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        composer: G.p_2,
        changed: Int,
    ) {
        // Only the low two bits of changed are tested. With changed = 6, 6 and 3 = 2, so if
        // composer.A() is also true, only composer.O() runs and no state is read or callback
        // built; with changed = 1 or 3 the body always runs.
        if ((changed and 3) == 2 && composer.A()) {
            composer.O()
        } else {
            // Each viewModel property is handed to i0.c_2.n with the composer, and the returned
            // holder's value is read later; inviteState is read at once because the pending check
            // below needs it.
            val userLocationState = i0.c_2.n(activity.viewModel.userLocation, composer)
            val accuracyState = i0.c_2.n(activity.viewModel.accuracy, composer)
            val friendLocationsState = i0.c_2.n(activity.viewModel.friendLocations, composer)
            val ownersState = i0.c_2.n(activity.viewModel.owners, composer)
            val allGroupsState = i0.c_2.n(activity.viewModel.allGroups, composer)
            val userDisplayNameState = i0.c_2.n(activity.viewModel.userDisplayName, composer)
            val enabledUserIdsState = i0.c_2.n(activity.viewModel.enabledUserIds, composer)
            val userPublicKeysState = i0.c_2.n(activity.viewModel.userPublicKeys, composer)
            val sharingEnabledState = i0.c_2.n(activity.viewModel.sharingEnabled, composer)
            val userProfilesState = i0.c_2.n(activity.viewModel.userProfiles, composer)
            val inviteState = i0.c_2.n(activity.viewModel.inviteState, composer)
            // Only the Pending case counts; every other InviteState gives false, and the QR dialog
            // further down makes the same test through a safe cast.
            val isInvitePending = inviteState.value is InviteState.Pending

            // Effect restarted whenever the invite switches in or out of the pending state
            composer.T(-1633490746)
            // The non-short-circuit or makes composer.h(activity) and composer.g(isInvitePending)
            // both run every time; writing || would skip the second call whenever the first
            // returns true.
            val effectChanged = composer.h(activity) or composer.g(isInvitePending)
            var effectSlot = composer.J()
            val empty = G.l_2.a
            // The effect object is rebuilt when either check reports a change or when J() returned
            // the very G.l_2.a instance, compared by identity; otherwise the stored
            // InvitePendingEffect is reused.
            if (effectChanged || effectSlot === empty) {
                effectSlot = InvitePendingEffect(activity, isInvitePending, null)
                composer.c0(effectSlot)
            }
            val inviteEffect = effectSlot as Function2<Any?, Any?, Any?>
            composer.p(false)
            // Besides the effect, G.d_2.e receives isInvitePending itself, the same value that
            // took part in the rebuild check above.
            G.d_2.e(composer, inviteEffect, isInvitePending)

            // Of these, connectionStatus and networkRelays go to FriendsScreen; the rest only gate
            // or fill the loading overlay and dialogs further down.
            val pendingQrState = i0.c_2.n(activity.viewModel.pendingQr, composer)
            val pendingKeyExchangeState = i0.c_2.n(activity.viewModel.pendingKeyExchange, composer)
            val publicKeysLoadedState = i0.c_2.n(activity.viewModel.publicKeysLoaded, composer)
            val isLoadingState = i0.c_2.n(activity.viewModel.isLoading, composer)
            val connectionStatusState = i0.c_2.n(activity.viewModel.connectionStatus, composer)
            val networkRelaysState = i0.c_2.n(activity.viewModel.networkRelays, composer)
            val friendNamesNotProvidedState = i0.c_2.n(activity.viewModel.friendNamesNotProvided, composer)

            // The three dialog flags and the selection are created only when J() returns the empty
            // marker, with no activity check, so this method never replaces them once stored; they
            // start as false, false, false and null, all with policy G.W_2.k.
            composer.T(1849434622)
            var linkDialogSlot = composer.J()
            val policy = G.W_2.k
            if (linkDialogSlot === empty) {
                linkDialogSlot = G.d_2.H(false, policy)
                composer.c0(linkDialogSlot)
            }
            val showLinkDialog = linkDialogSlot as G.c0_2<Boolean>
            composer.p(false)
            composer.T(1849434622)
            var infoDialogSlot = composer.J()
            if (infoDialogSlot === empty) {
                infoDialogSlot = G.d_2.H(false, policy)
                composer.c0(infoDialogSlot)
            }
            val showInfoDialog = infoDialogSlot as G.c0_2<Boolean>
            composer.p(false)
            composer.T(1849434622)
            var noticeDialogSlot = composer.J()
            if (noticeDialogSlot === empty) {
                noticeDialogSlot = G.d_2.H(false, policy)
                composer.c0(noticeDialogSlot)
            }
            val showNoticeDialog = noticeDialogSlot as G.c0_2<Boolean>
            composer.p(false)
            composer.T(1849434622)
            var selectionSlot = composer.J()
            if (selectionSlot === empty) {
                val initialSelection = G.d_2.H(null, policy)
                composer.c0(initialSelection)
                selectionSlot = initialSelection
            }
            // Within this method the selection is written only through the StateSetter built below
            // and is read into FriendsScreen as a plain value.
            val selectionState = selectionSlot as G.c0_2<String?>
            composer.p(false)

            // Plain values are taken from the holders just before the FriendsScreen call, so
            // FriendsScreen receives the values current in this run rather than the holders.
            val userLocation = userLocationState.value
            val accuracy = accuracyState.value
            val friendLocations = friendLocationsState.value
            val owners = ownersState.value
            val networkRelays = networkRelaysState.value
            val allGroups = allGroupsState.value
            val userDisplayName = userDisplayNameState.value
            val enabledUserIds = enabledUserIdsState.value
            val sharingEnabled = sharingEnabledState.value
            val userProfiles = userProfilesState.value
            val connectionStatus = connectionStatusState.value
            val userPublicKeys = userPublicKeysState.value
            val selection = selectionState.value

            // Every callback block follows the same rule: a new wrapper is made when
            // composer.h(activity) reports a change or nothing is stored yet. The integer is what
            // tells apart wrappers of one class: ActivityConsumer 0 to 4 here and 5 and 6 in the
            // invite dialog.
            composer.T(5004770)
            val displayNameChanged = composer.h(activity)
            var displayNameSlot = composer.J()
            if (displayNameChanged || displayNameSlot === empty) {
                displayNameSlot = ActivityConsumer(activity, 0)
                composer.c0(displayNameSlot)
            }
            val onDisplayNameChange = displayNameSlot as Function1<Any?, Any?>
            composer.p(false)
            composer.T(5004770)
            val friendToggleChanged = composer.h(activity)
            var friendToggleSlot = composer.J()
            if (friendToggleChanged || friendToggleSlot === empty) {
                friendToggleSlot = ActivityConsumer(activity, 1)
                composer.c0(friendToggleSlot)
            }
            val onFriendToggle = friendToggleSlot as Function1<Any?, Any?>
            composer.p(false)
            composer.T(5004770)
            val friendRemoveChanged = composer.h(activity)
            var friendRemoveSlot = composer.J()
            if (friendRemoveChanged || friendRemoveSlot === empty) {
                friendRemoveSlot = ActivityConsumer(activity, 2)
                composer.c0(friendRemoveSlot)
            }
            val onFriendRemove = friendRemoveSlot as Function1<Any?, Any?>
            composer.p(false)
            composer.T(5004770)
            val sharingChanged = composer.h(activity)
            var sharingSlot = composer.J()
            if (sharingChanged || sharingSlot === empty) {
                sharingSlot = ActivityConsumer(activity, 3)
                composer.c0(sharingSlot)
            }
            val onSharingChange = sharingSlot as Function1<Any?, Any?>
            composer.p(false)
            composer.T(5004770)
            val friendRenameChanged = composer.h(activity)
            var friendRenameSlot = composer.J()
            if (friendRenameChanged || friendRenameSlot === empty) {
                friendRenameSlot = ActivityBiConsumer(activity, 0)
                composer.c0(friendRenameSlot)
            }
            val onFriendRename = friendRenameSlot as Function2<Any?, Any?, Any?>
            composer.p(false)
            composer.T(5004770)
            val reconnectChanged = composer.h(activity)
            var reconnectSlot = composer.J()
            if (reconnectChanged || reconnectSlot === empty) {
                // ActivityAction selectors 0 to 6 are each used exactly once in this method, so
                // reusing a number would build two identical wrappers.
                reconnectSlot = ActivityAction(activity, 2)
                composer.c0(reconnectSlot)
            }
            val onReconnect = reconnectSlot as Function0<Any?>
            composer.p(false)
            composer.T(-1224400529)
            val menuChanged = composer.h(activity)
            var menuSlot = composer.J()
            if (menuChanged || menuSlot === empty) {
                // The menu wrapper gets the three flag holders rather than their Boolean values;
                // since those holders are created once, only an activity change rebuilds it.
                menuSlot = DialogMenuAction(activity, showLinkDialog, showInfoDialog, showNoticeDialog)
                composer.c0(menuSlot)
            }
            val onMenuAction = menuSlot as Function0<Any?>
            composer.p(false)
            composer.T(5004770)
            val groupChangeChanged = composer.h(activity)
            var groupChangeSlot = composer.J()
            if (groupChangeChanged || groupChangeSlot === empty) {
                groupChangeSlot = ActivityBiConsumer(activity, 1)
                composer.c0(groupChangeSlot)
            }
            val onGroupChange = groupChangeSlot as Function2<Any?, Any?, Any?>
            composer.p(false)
            composer.T(5004770)
            val groupDeleteChanged = composer.h(activity)
            var groupDeleteSlot = composer.J()
            if (groupDeleteChanged || groupDeleteSlot === empty) {
                groupDeleteSlot = ActivityConsumer(activity, 4)
                composer.c0(groupDeleteSlot)
            }
            val onGroupDelete = groupDeleteSlot as Function1<Any?, Any?>
            composer.p(false)
            composer.T(5004770)
            var selectionSetterSlot = composer.J()
            if (selectionSetterSlot === empty) {
                // No activity check here: the setter depends only on selectionState, which is
                // itself created once, so one StateSetter is reused on every later run.
                selectionSetterSlot = StateSetter(selectionState, 1)
                composer.c0(selectionSetterSlot)
            }
            val onSelectionChange = selectionSetterSlot as Function1<Any?, Any?>
            composer.p(false)
            composer.T(5004770)
            val refreshChanged = composer.h(activity)
            var refreshSlot = composer.J()
            if (refreshChanged || refreshSlot === empty) {
                refreshSlot = ActivityAction(activity, 3)
                composer.c0(refreshSlot)
            }
            val onRefresh = refreshSlot as Function0<Any?>
            composer.p(false)
            // The 24 values and callbacks are positional, so adding one means matching
            // FriendsScreen's parameter order exactly; isLoading, pendingAlert,
            // isInviteBeingRemoved and the pending QR and key-exchange values are not passed and
            // are handled after this call.
            FriendsScreen(
                userLocation,
                accuracy,
                friendLocations,
                owners,
                networkRelays,
                allGroups,
                userDisplayName,
                onDisplayNameChange,
                enabledUserIds,
                userPublicKeys,
                onFriendToggle,
                onFriendRemove,
                sharingEnabled,
                onSharingChange,
                userProfiles,
                onFriendRename,
                connectionStatus,
                onReconnect,
                onMenuAction,
                onGroupChange,
                onGroupDelete,
                selection,
                onSelectionChange,
                onRefresh,
                null,
                composer,
                0,
            )

            // Each optional part sits between a composer.T call before its if and a
            // composer.p(false) after it; both calls happen on every run whatever the flag's
            // value.
            composer.T(470230025)
            if (showInfoDialog.value) {
                composer.T(5004770)
                var infoDismissSlot = composer.J()
                if (infoDismissSlot === empty) {
                    // The dismiss wrapper captures only the flag holder created above, so it is
                    // built once with no activity check; 10, 11 and 12 tell apart the info, notice
                    // and link dismiss wrappers.
                    infoDismissSlot = StateDismiss(showInfoDialog, 10)
                    composer.c0(infoDismissSlot)
                }
                val onInfoDismiss = infoDismissSlot as Function0<Any?>
                composer.p(false)
                // The first argument is the dismiss wrapper and the fifth and sixth are the info
                // title and text from MainDialogTexts; both wrapped contents get the
                // showInfoDialog holder, one together with the activity.
                D.u1_2.a(
                    onInfoDismiss,
                    O.f_2.b(261610724, ActivityStateContent(activity, showInfoDialog, 0), composer),
                    null,
                    O.f_2.b(-610799838, StateContent(showInfoDialog, 3), composer),
                    MainDialogTexts.infoTitle,
                    MainDialogTexts.infoText,
                    null,
                    0L,
                    0L,
                    0L,
                    0L,
                    0.0f,
                    null,
                    composer,
                    1772598,
                    16276,
                )
            }
            composer.p(false)
            composer.T(470261068)
            if (showNoticeDialog.value) {
                composer.T(5004770)
                var noticeDismissSlot = composer.J()
                if (noticeDismissSlot === empty) {
                    noticeDismissSlot = StateDismiss(showNoticeDialog, 11)
                    composer.c0(noticeDismissSlot)
                }
                val onNoticeDismiss = noticeDismissSlot as Function0<Any?>
                composer.p(false)
                // Same layout as the info dialog, with the notice flag, ActivityStateContent
                // selector 1, StateContent selector 4 and the notice texts.
                D.u1_2.a(
                    onNoticeDismiss,
                    O.f_2.b(-1647215781, ActivityStateContent(activity, showNoticeDialog, 1), composer),
                    null,
                    O.f_2.b(1779824153, StateContent(showNoticeDialog, 4), composer),
                    MainDialogTexts.noticeTitle,
                    MainDialogTexts.noticeText,
                    null,
                    0L,
                    0L,
                    0L,
                    0L,
                    0.0f,
                    null,
                    composer,
                    1772598,
                    16276,
                )
            }
            composer.p(false)
            // The alert holder is obtained here, midway through the dialogs, and its value read at
            // once; the alert appears only while that value is non-null.
            val pendingAlert = i0.c_2.n(activity.viewModel.pendingAlert, composer).value
            composer.T(470294889)
            if (pendingAlert != null) {
                composer.T(5004770)
                val alertDismissChanged = composer.h(activity)
                var alertDismissSlot = composer.J()
                if (alertDismissChanged || alertDismissSlot === empty) {
                    alertDismissSlot = ActivityAction(activity, 4)
                    composer.c0(alertDismissSlot)
                }
                val onAlertDismiss = alertDismissSlot as Function0<Any?>
                composer.p(false)
                // Unlike the info and notice dialogs, the fourth and fifth arguments are null and
                // the sixth is DialogBodyContent selector 0, which receives the alert value and
                // the activity.
                D.u1_2.a(
                    onAlertDismiss,
                    O.f_2.b(1730906700, ActivityContent(activity, 0), composer),
                    null,
                    null,
                    null,
                    O.f_2.b(1162854225, DialogBodyContent(0, pendingAlert, activity), composer),
                    null,
                    0L,
                    0L,
                    0L,
                    0L,
                    0.0f,
                    null,
                    composer,
                    1572912,
                    16316,
                )
            }
            composer.p(false)
            val isInviteBeingRemoved = i0.c_2.n(activity.viewModel.isInviteBeingRemoved, composer)
            composer.T(470314374)
            // Shown while isInviteBeingRemoved is true; its dismiss is ActivityAction 5, its two
            // contents are ActivityContent 1 and 2, and its texts are confirmTitle and
            // confirmText.
            if (isInviteBeingRemoved.value) {
                composer.T(5004770)
                val removeDismissChanged = composer.h(activity)
                var removeDismissSlot = composer.J()
                if (removeDismissChanged || removeDismissSlot === empty) {
                    removeDismissSlot = ActivityAction(activity, 5)
                    composer.c0(removeDismissSlot)
                }
                val onRemoveDismiss = removeDismissSlot as Function0<Any?>
                composer.p(false)
                D.u1_2.a(
                    onRemoveDismiss,
                    O.f_2.b(-1637445220, ActivityContent(activity, 1), composer),
                    null,
                    O.f_2.b(1789594714, ActivityContent(activity, 2), composer),
                    MainDialogTexts.confirmTitle,
                    MainDialogTexts.confirmText,
                    null,
                    0L,
                    0L,
                    0L,
                    0L,
                    0.0f,
                    null,
                    composer,
                    1772592,
                    16276,
                )
            }
            composer.p(false)

            // Dimmed full-screen box with a progress indicator while loading
            composer.T(470356625)
            // Inside the T and p(false) pair, the box opens with composer.W and closes with
            // composer.p(true), unlike the p(false) closes used elsewhere.
            if (isLoadingState.value) {
                val overlayModifier = androidx.compose.foundation.a_2.a(
                    androidx.compose.foundation.layout.c_2.b,
                    Z.v_2.b(Z.v_2.b, 0.3f),
                    Z.L_2.a_3,
                )
                val boxMeasurePolicy = r.n_2.e(S.b_2.j, false)
                val compositeKeyHash = composer.P
                val localMap = composer.m()
                val modifier = S.a_2.c(composer, overlayModifier)
                val nodeConstructor = q0.i_2.b
                composer.W()
                // When composer.O_3 is true the node is built through composer.l with q0.i_2.b;
                // otherwise composer.f0 is called, and the G.d_2.O calls below run in both cases.
                if (composer.O_3) {
                    composer.l(nodeConstructor)
                } else {
                    composer.f0()
                }
                // Measure policy and local map are applied first, then the key hash step, then the
                // modifier, through q0.i_2.e, d, f and c in that order.
                G.d_2.O(composer, q0.i_2.e, boxMeasurePolicy)
                G.d_2.O(composer, q0.i_2.d, localMap)
                val setCompositeKeyHash = q0.i_2.f
                // The key hash step runs when O_3 is true or when composer.J() differs from P read
                // above; otherwise it is skipped.
                if (composer.O_3 || composer.J() != compositeKeyHash) {
                    F0.o_2.t(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                }
                G.d_2.O(composer, q0.i_2.c, modifier)
                // D.s1_2.a is the only child placed inside the box before it is closed.
                D.s1_2.a(null, 0L, 0.0f, 0L, 0, composer, 0)
                composer.p(true)
            }
            composer.p(false)
            composer.T(470369769)
            // The text holder is created only when J() returns the empty marker, so this method
            // never rewrites it from the literal afterwards; the holder goes to the confirm
            // content and, through StateContent 6, to the dialog body.
            if (showLinkDialog.value) {
                composer.T(1849434622)
                var linkSlot = composer.J()
                if (linkSlot === empty) {
                    linkSlot = G.d_2.H("https://app.example/invite#...", policy)
                    composer.c0(linkSlot)
                }
                val linkState = linkSlot as G.c0_2<String>
                composer.p(false)
                composer.T(5004770)
                var linkDismissSlot = composer.J()
                if (linkDismissSlot === empty) {
                    linkDismissSlot = StateDismiss(showLinkDialog, 12)
                    composer.c0(linkDismissSlot)
                }
                val onLinkDismiss = linkDismissSlot as Function0<Any?>
                composer.p(false)
                // ConfirmButtonContent receives the activity, the text holder and the link flag
                // holder; the dismiss content is StateContent 5 on the same flag.
                D.u1_2.a(
                    onLinkDismiss,
                    O.f_2.b(-1617904098, ConfirmButtonContent(activity, linkState, showLinkDialog), composer),
                    null,
                    O.f_2.b(1809135836, StateContent(showLinkDialog, 5), composer),
                    MainDialogTexts.linkTitle,
                    O.f_2.b(507244793, StateContent(linkState, 6), composer),
                    null,
                    0L,
                    0L,
                    0L,
                    0L,
                    0.0f,
                    null,
                    composer,
                    1772598,
                    16276,
                )
            }
            composer.p(false)
            // The QR dialog appears only for InviteState.Pending; the display name is read again
            // from userDisplayNameState here, and the callbacks are ActivityConsumer 5,
            // ActivityAction 6 and ActivityConsumer 6.
            val pending = inviteState.value as? InviteState.Pending
            composer.T(470423985)
            if (pending != null) {
                val qr = pending.qr
                val displayName = userDisplayNameState.value
                composer.T(5004770)
                val inviteNameChanged = composer.h(activity)
                var inviteNameSlot = composer.J()
                if (inviteNameChanged || inviteNameSlot === empty) {
                    inviteNameSlot = ActivityConsumer(activity, 5)
                    composer.c0(inviteNameSlot)
                }
                val onInviteNameChange = inviteNameSlot as Function1<Any?, Any?>
                composer.p(false)
                composer.T(5004770)
                val inviteCancelChanged = composer.h(activity)
                var inviteCancelSlot = composer.J()
                if (inviteCancelChanged || inviteCancelSlot === empty) {
                    inviteCancelSlot = ActivityAction(activity, 6)
                    composer.c0(inviteCancelSlot)
                }
                val onInviteCancel = inviteCancelSlot as Function0<Any?>
                composer.p(false)
                composer.T(5004770)
                val inviteScanChanged = composer.h(activity)
                var inviteScanSlot = composer.J()
                if (inviteScanChanged || inviteScanSlot === empty) {
                    inviteScanSlot = ActivityConsumer(activity, 6)
                    composer.c0(inviteScanSlot)
                }
                val onInviteScan = inviteScanSlot as Function1<Any?, Any?>
                composer.p(false)
                // InviteQrDialog receives pending.qr, the display name and the name-change, cancel
                // and scan callbacks in that order.
                InviteQrDialog(qr, displayName, onInviteNameChange, onInviteCancel, onInviteScan, composer, 0)
            }
            composer.p(false)
            val pendingQr = pendingQrState.value
            composer.T(470459442)
            // Two gates apply: a non-null pendingQr and friendNamesNotProvided being false; when
            // that flag is true no naming dialog is built, though the inner T and p(false) pair
            // still runs.
            if (pendingQr != null) {
                composer.T(470460416)
                if (!friendNamesNotProvidedState.value) {
                    composer.T(5004770)
                    // The name holder is rebuilt from suggestedName when composer.f(pendingQr)
                    // returns true or nothing is stored. Example: a holder started at "x" and
                    // edited to "y" is reused as "y" while f returns false; when f reports a new
                    // pendingQr with suggestedName "z", the holder restarts at "z".
                    val qrChanged = composer.f(pendingQr)
                    var qrNameSlot = composer.J()
                    if (qrChanged || qrNameSlot === empty) {
                        qrNameSlot = G.d_2.H(pendingQr.suggestedName, policy)
                        composer.c0(qrNameSlot)
                    }
                    val qrNameState = qrNameSlot as G.c0_2<String?>
                    composer.p(false)
                    composer.T(5004770)
                    val qrDismissChanged = composer.h(activity)
                    var qrDismissSlot = composer.J()
                    if (qrDismissChanged || qrDismissSlot === empty) {
                        qrDismissSlot = ActivityAction(activity, 0)
                        composer.c0(qrDismissSlot)
                    }
                    val onQrDismiss = qrDismissSlot as Function0<Any?>
                    composer.p(false)
                    D.u1_2.a(
                        onQrDismiss,
                        O.f_2.b(1708818660, ConfirmButtonContent(activity, pendingQr, qrNameState, 2), composer),
                        null,
                        O.f_2.b(105359778, ActivityContent(activity, 3), composer),
                        MainDialogTexts.qrNameTitle,
                        O.f_2.b(-152344897, StateContent(qrNameState, 7), composer),
                        null,
                        0L,
                        0L,
                        0L,
                        0L,
                        0.0f,
                        null,
                        composer,
                        1772592,
                        16276,
                    )
                }
                composer.p(false)
            }
            composer.p(false)
            // Key-exchange naming follows the QR naming pattern, gated by a non-null
            // pendingKeyExchange and friendNamesNotProvided being false; here the opening
            // composer.T is inside the null check, so it and the p(false) at the end run only
            // while a key exchange is pending.
            val pendingKeyExchange = pendingKeyExchangeState.value
            if (pendingKeyExchange != null) {
                composer.T(470510768)
                if (!friendNamesNotProvidedState.value) {
                    composer.T(5004770)
                    // Like the QR name, this holder is rebuilt from
                    // pendingKeyExchange.suggestedName when composer.f(pendingKeyExchange) returns
                    // true or nothing is stored yet.
                    val keyExchangeChanged = composer.f(pendingKeyExchange)
                    var keyExchangeNameSlot = composer.J()
                    if (keyExchangeChanged || keyExchangeNameSlot === empty) {
                        keyExchangeNameSlot = G.d_2.H(pendingKeyExchange.suggestedName, policy)
                        composer.c0(keyExchangeNameSlot)
                    }
                    val keyExchangeNameState = keyExchangeNameSlot as G.c0_2<String?>
                    composer.p(false)
                    composer.T(5004770)
                    val keyExchangeDismissChanged = composer.h(activity)
                    var keyExchangeDismissSlot = composer.J()
                    if (keyExchangeDismissChanged || keyExchangeDismissSlot === empty) {
                        keyExchangeDismissSlot = ActivityAction(activity, 1)
                        composer.c0(keyExchangeDismissSlot)
                    }
                    val onKeyExchangeDismiss = keyExchangeDismissSlot as Function0<Any?>
                    composer.p(false)
                    // The confirm content is ActivityStateContent selector 2 with the name holder;
                    // the body, DialogBodyContent selector 1, receives the name holder and the
                    // publicKeysLoaded holder itself rather than its value.
                    D.u1_2.a(
                        onKeyExchangeDismiss,
                        O.f_2.b(-2022673244, ActivityStateContent(activity, keyExchangeNameState, 2), composer),
                        null,
                        O.f_2.b(171962534, ActivityContent(activity, 4), composer),
                        MainDialogTexts.keyExchangeNameTitle,
                        O.f_2.b(-831051095, DialogBodyContent(1, keyExchangeNameState, publicKeysLoadedState), composer),
                        null,
                        0L,
                        0L,
                        0L,
                        0L,
                        0.0f,
                        null,
                        composer,
                        1772592,
                        16276,
                    )
                }
                composer.p(false)
            }
        }
    }
}
