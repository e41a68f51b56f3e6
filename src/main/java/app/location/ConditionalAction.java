/*
 * Picks between two routes when invoked: if the rationale flag captured at construction is true it
 * opens the app settings page through FriendsScreenKt.openAppSettings, otherwise it calls b() on
 * the captured Q1.a_2 object, and either way it returns Unit.
 */
package app.location;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ConditionalAction implements Function0 {
    public final Context $context;
    public final boolean $everShowRationale;
    public final Q1.a_2 $permissionState;

    public ConditionalAction(boolean everShowRationale, Context context, Q1.a_2 permissionState) {
        this.$everShowRationale = everShowRationale;
        this.$context = context;
        this.$permissionState = permissionState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        if (this.$everShowRationale) {
            FriendsScreenKt.openAppSettings(this.$context);
        } else {
            this.$permissionState.b();
        }
        return Unit.INSTANCE;
    }
}
