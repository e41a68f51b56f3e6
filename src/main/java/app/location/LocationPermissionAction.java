/*
 * Decides what one press does and then carries it out. The decision uses the permission and
 * sharing flags captured at construction plus the current location-enabled state. The outcome is
 * one of: switching on or off through updateEnabled, switching on while raising the ask-background
 * flag, calling b() on the Q1.a_2 object, or opening the app settings or the system location
 * settings.
 */
package app.location;

import android.content.Context;
import android.content.Intent;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class LocationPermissionAction implements Function0 {
    public final boolean $isSharing;
    public final boolean $permissionGranted;
    public final boolean $permanentlyDenied;
    public final boolean $backgroundGranted;
    public final Function1 $updateEnabled;
    public final Q1.a_2 $permissionState;
    public final Context $context;
    public final G.c0_2 $locationEnabledState;
    public final G.c0_2 $askBackgroundState;

    public LocationPermissionAction(boolean isSharing, boolean permissionGranted, boolean permanentlyDenied, boolean backgroundGranted, Function1 updateEnabled, Q1.a_2 permissionState, Context context, G.c0_2 locationEnabledState, G.c0_2 askBackgroundState) {
        this.$isSharing = isSharing;
        this.$permissionGranted = permissionGranted;
        this.$permanentlyDenied = permanentlyDenied;
        this.$backgroundGranted = backgroundGranted;
        this.$updateEnabled = updateEnabled;
        this.$permissionState = permissionState;
        this.$context = context;
        this.$locationEnabledState = locationEnabledState;
        this.$askBackgroundState = askBackgroundState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // This is read on every invoke, unlike the four boolean fields fixed at construction. A
        // null value would throw NullPointerException on unboxing.
        boolean locationEnabled = (Boolean) this.$locationEnabledState.getValue();
        // Checks run in priority order: permission first, then whether location is enabled, then
        // isSharing, then background permission. For example, granted permission with location off
        // gives OPEN_LOCATION_SETTINGS whatever isSharing is. Granted, enabled, not sharing and no
        // background permission gives START_AND_ASK_BACKGROUND.
        PermissionAction permissionAction = !this.$permissionGranted
                ? this.$permanentlyDenied ? PermissionAction.OPEN_APP_SETTINGS : PermissionAction.REQUEST_PERMISSION
                : !locationEnabled ? PermissionAction.OPEN_LOCATION_SETTINGS
                : this.$isSharing ? PermissionAction.STOP
                : !this.$backgroundGranted ? PermissionAction.START_AND_ASK_BACKGROUND : PermissionAction.START;
        Function1 updateEnabled = this.$updateEnabled;
        Context context = this.$context;
        // The cases are keyed on the raw ordinal, so they follow the declaration order of
        // PermissionAction rather than the numbers in ActionStateMapping. Reordering the enum
        // changes which branch runs.
        switch (permissionAction.ordinal()) {
            case 0:
                updateEnabled.invoke(Boolean.FALSE);
                break;
            case 1:
                updateEnabled.invoke(Boolean.TRUE);
                break;
            // Only this branch sets askBackgroundState. It enables first and then sets the flag to
            // true.
            case 2:
                updateEnabled.invoke(Boolean.TRUE);
                this.$askBackgroundState.setValue(Boolean.TRUE);
                break;
            case 3:
                this.$permissionState.b();
                break;
            case 4:
                FriendsScreenKt.openAppSettings(context);
                break;
            case 5:
                context.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                break;
            default:
                // Reached only for an ordinal above 5.
                throw new NoWhenBranchMatchedException();
        }
        return Unit.INSTANCE;
    }
}
