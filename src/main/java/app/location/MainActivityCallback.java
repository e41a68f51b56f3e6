/*
 * Result callback for MainActivity launchers, chosen by kind: kind 0 receives a scan result and
 * hands its non-null a to the view model's handleScannedCode, and any other kind receives a
 * permission flag and calls onPermissionGranted only when it is true. A null scan value or a false
 * flag does nothing.
 */
package app.location;

import net.af0.where.MainActivity;

public final class MainActivityCallback implements e.b_2 {
    public final int kind;
    public final MainActivity activity;

    private final void onScanResult(MainActivity mainActivity, R2.w_2 scanResult) {
        int i = MainActivity.stability;
        if (scanResult.a != null) {
            mainActivity.getViewModel().handleScannedCode(scanResult.a);
        }
    }

    private final void onPermissionResult(MainActivity mainActivity, boolean granted) {
        int i = MainActivity.stability;
        if (granted) {
            mainActivity.onPermissionGranted();
        }
    }

    public MainActivityCallback(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final void b(Object obj) {
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                onScanResult(mainActivity, (R2.w_2) obj);
                break;
            default:
                onPermissionResult(mainActivity, ((Boolean) obj).booleanValue());
                break;
        }
    }
}
