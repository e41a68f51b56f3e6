/*
 * Default TimeProvider that passes every call straight to the TimeProviderImplKt platform
 * functions and is shared as one INSTANCE.
 */
package net.af0.where.e2ee;

public final class DefaultTimeProvider implements TimeProvider {
    public static final DefaultTimeProvider INSTANCE = new DefaultTimeProvider();

    /**
     * Private so callers use INSTANCE; the class keeps no state.
     */
    private DefaultTimeProvider() {
    }

    @Override
    public long currentTimeMillis() {
        return TimeProviderImplKt.platformCurrentTimeMillis();
    }

    @Override
    public long currentTimeSeconds() {
        return TimeProviderImplKt.platformCurrentTimeSeconds();
    }

    @Override
    public String formatLocalTime(long epochMillis) {
        return TimeProviderImplKt.platformFormatLocalTime(epochMillis);
    }
}
