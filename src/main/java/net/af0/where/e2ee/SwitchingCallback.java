/*
 * One-argument callable whose switchId picks the call. 0 calls
 * E2eeStore$withMetadataLock$2.applyInScope, and any other value calls
 * HttpClientFactoryKt.installContentNegotiation.
 */
package net.af0.where.e2ee;

import T3.d_2;

import w4.c_2;

public final class SwitchingCallback implements d_2 {
    public final int switchId;
    public final Object target;

    public SwitchingCallback(int switchId, Object target) {
        this.switchId = switchId;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        // The type target must have depends on switchId: MetadataScopeImpl for 0, c_2 otherwise. A
        // mismatch throws ClassCastException.
        switch (this.switchId) {
            case 0:
                return E2eeStore$withMetadataLock$2.applyInScope((E2eeStore.MetadataScopeImpl) this.target, (N1.d_2) obj);
            default:
                return HttpClientFactoryKt.installContentNegotiation((c_2) this.target, (e3.c_2) obj);
        }
    }
}
