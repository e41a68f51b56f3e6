package app.location;

import net.af0.where.MainActivity;

/**
 * Writes the chosen flag to the sharing store. It starts the sync controller only when enabling.
 * Disabling does not stop the controller here.
 */
public final class ToggleLocationSuspend extends K3.i_2 implements T3.f_2 {
    public final MainActivity activity;
    public final boolean enabled;

    public ToggleLocationSuspend(MainActivity mainActivity, boolean z, I3.d_2 continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.enabled = z;
    }

    @Override
    public final I3.d_2 create(Object obj, I3.d_2 continuation) {
        // The argument is ignored; the flag comes from the constructor.
        return new ToggleLocationSuspend(this.activity, this.enabled, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The body runs at once, and Unit is returned whatever it yields.
        ToggleLocationSuspend toggleLocationSuspend = (ToggleLocationSuspend) create((e4.B) obj, (I3.d_2) obj2);
        D3.C_2 unit = D3.C_2.a;
        toggleLocationSuspend.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        J3.a_2 coroutineSingletons = J3.a_2.COROUTINE_SUSPENDED;
        I1.f_2.i0(obj);
        int i = MainActivity.stability;
        MainViewModel viewModel = this.activity.getViewModel();
        ((SharingStore) viewModel.sharingStore).setEnabled(this.enabled);
        if (this.enabled) {
            ((SyncController) viewModel.syncController).start();
        }
        return D3.C_2.a;
    }
}
