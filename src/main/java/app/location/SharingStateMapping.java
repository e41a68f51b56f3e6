/*
 * Static lookup from SharingState ordinals to case numbers, filled once at class initialisation:
 * SHARING gets 1, SHARING_LIMITED 2, SHARING_OFF 3 and PAUSED 4.
 */
package app.location;

// Ordinal lookup table for switches over SharingState.
public abstract class SharingStateMapping {
    public static final int[] $SwitchMap$app$location$SharingState;

    static {
        // The order differs from ActionStateMapping, so case numbers from the two tables cannot be
        // mixed. A constant missing at runtime keeps 0.
        int[] mapping = new int[SharingState.values().length];
        try {
            mapping[SharingState.SHARING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[SharingState.SHARING_LIMITED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[SharingState.SHARING_OFF.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[SharingState.PAUSED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$location$SharingState = mapping;
    }
}
