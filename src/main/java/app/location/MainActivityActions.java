/*
 * Click handlers for MainActivity, each picked by kind in a(), that act on the activity's
 * MainViewModel or open system screens. Several kinds share a handler: 0 and 10 clear the pending
 * request, 4 and 7 clear the pending dialog, 5 and 9 dismiss the battery prompt, and 1 plus every
 * kind above 10 confirms the dialog. Each handler returns D3.C_2.a.
 */
package app.location;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import net.af0.where.LocationService;
import net.af0.where.MainActivity;
import net.af0.where.e2ee.InviteState;

public final class MainActivityActions implements T3.a_2 {
    public final int kind;
    public final MainActivity activity;

    /**
     * The prompt is dismissed in the view model before the system screen opens; the intent's data
     * is "package:" followed by this app's getPackageName(), so the request names this app.
     */
    private final Object requestIgnoreBatteryOptimizations() {
        int i = MainActivity.stability;
        this.activity.getViewModel().dismissBatteryPrompt();
        Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
        MainActivity mainActivity = this.activity;
        intent.setData(Uri.parse("package:" + mainActivity.getPackageName()));
        mainActivity.startActivity(intent);
        return D3.C_2.a;
    }

    private final Object confirmDialog() {
        int i = MainActivity.stability;
        this.activity.getViewModel().confirmDialog();
        return D3.C_2.a;
    }

    private final Object dismissBatteryPrompt() {
        int i = MainActivity.stability;
        this.activity.getViewModel().dismissBatteryPrompt();
        return D3.C_2.a;
    }

    /**
     * LocationService is started as a foreground service only when i0.c_2.F(activity) returns
     * true; the notification permission is requested only on API 33 and later, and only when
     * i0.c_2.l for it returns anything but 0. The view model is then given the current sharing
     * flag and foreground state, in the order updateService, applySharing, refresh.
     */
    private final Object startLocationService() {
        if (i0.c_2.F(this.activity)) {
            this.activity.startForegroundService(new Intent(this.activity, LocationService.class));
        }
        if (Build.VERSION.SDK_INT >= 33 && i0.c_2.l(this.activity, "android.permission.POST_NOTIFICATIONS") != 0) {
            this.activity.notificationPermissionLauncher.O("android.permission.POST_NOTIFICATIONS");
        }
        MainViewModel viewModel = this.activity.getViewModel();
        // The sharing flag is read once and the same value goes to both updateService and
        // applySharing, so the two calls cannot see different values.
        boolean booleanValue = ((Boolean) ((h4.S_2) ((SyncController) viewModel.syncController).status.sharingFlow).getValue()).booleanValue();
        Boolean bool = (Boolean) viewModel.foregroundState.getValue();
        viewModel.updateService(bool, booleanValue);
        viewModel.applySharing(booleanValue);
        viewModel.refresh();
        return D3.C_2.a;
    }

    private final Object dismissDialog() {
        int i = MainActivity.stability;
        this.activity.getViewModel().dismissDialog();
        return D3.C_2.a;
    }

    private final Object clearPendingRequest() {
        int i = MainActivity.stability;
        MainViewModel viewModel = this.activity.getViewModel();
        ((SharingStore) viewModel.sharingStore).pendingRequest.j(null);
        ((SyncController) viewModel.syncController).reset();
        return D3.C_2.a;
    }

    private final Object clearPendingDialog() {
        int i = MainActivity.stability;
        this.activity.getViewModel().pendingDialog.j(null);
        return D3.C_2.a;
    }

    /**
     * Unlike clearPendingRequest, this also turns sharing off in the store and, after the sync
     * controller reset, returns inviteState to InviteState.None.
     */
    private final Object stopSharing() {
        int i = MainActivity.stability;
        MainViewModel viewModel = this.activity.getViewModel();
        ((SharingStore) viewModel.sharingStore).setEnabled(false);
        ((SyncController) viewModel.syncController).reset();
        viewModel.inviteState.j(InviteState.None.INSTANCE);
        return D3.C_2.a;
    }

    public MainActivityActions(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                return clearPendingRequest();
            case 1:
                return confirmDialog();
            case 2:
                return dismissDialog();
            case 3:
                return startLocationService();
            case 4:
                return clearPendingDialog();
            case 5:
                return dismissBatteryPrompt();
            case 6:
                return stopSharing();
            case 7:
                return clearPendingDialog();
            case 8:
                return requestIgnoreBatteryOptimizations();
            case 9:
                return dismissBatteryPrompt();
            case 10:
                return clearPendingRequest();
            default:
                return confirmDialog();
        }
    }
}
