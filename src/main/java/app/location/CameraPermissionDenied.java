/*
 * Runs one of two click actions chosen by kind: kind 0 asks for the camera permission through the
 * activity's launcher, and any other kind opens the app's settings screen. Both first set
 * visibleState to false, so the caller's state is hidden before control passes to the activity.
 */
package app.location;

import net.af0.where.MainActivity;

public final class CameraPermissionDenied implements T3.a_2 {
    public final int kind;
    public final MainActivity activity;
    public final G.c0_2 visibleState;

    private final Object openSettings() {
        this.visibleState.setValue(Boolean.FALSE);
        FriendsScreenKt.openAppSettings(this.activity);
        return D3.C_2.a;
    }

    private final Object requestCameraPermission() {
        this.visibleState.setValue(Boolean.FALSE);
        this.activity.cameraPermissionLauncher.O("android.permission.CAMERA");
        return D3.C_2.a;
    }

    public CameraPermissionDenied(MainActivity mainActivity, G.c0_2 state, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.visibleState = state;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                return requestCameraPermission();
            default:
                return openSettings();
        }
    }
}
