/*
 * Exposes one shared x_2 value, read from e_2.h once when the class initializes and returned
 * unchanged by every getter call.
 */
package net.af0.where.e2ee;

import e4.N_2;
import e4.x_2;

import l4.e_2;
import l4.f_2;

public final class StorageDispatcherKt {
    private static final x_2 storageDispatcher;

    static {
        f_2 dispatcher = N_2.a;
        storageDispatcher = e_2.h;
    }

    public static final x_2 getStorageDispatcher() {
        return storageDispatcher;
    }
}
