/*
 * Fills two int arrays, one for SharingState and one for PermissionAction. Each array is sized to
 * its enum's values() length and indexed by ordinal, and the listed constants get case numbers
 * counting from 1 in the order written. If a constant does not exist at runtime, the
 * NoSuchFieldError is caught, its slot stays 0 and the rest of the table is still filled. The
 * static block runs once, when the class is first used, and only then are the arrays assigned to
 * the two fields.
 */
package app.location;

// Ordinal lookup tables for switches over SharingState and PermissionAction.
public abstract class ActionStateMapping {
    public static final int[] $SwitchMap$app$location$SharingState;
    public static final int[] $SwitchMap$app$location$PermissionAction;

    static {
        // SHARING_OFF gets 1, PAUSED 2, SHARING_LIMITED 3 and SHARING 4. SharingStateMapping
        // numbers the same enum in another order, so a case number from one table means nothing in
        // the other.
        int[] stateMapping = new int[SharingState.values().length];
        try {
            stateMapping[SharingState.SHARING_OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            stateMapping[SharingState.PAUSED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            stateMapping[SharingState.SHARING_LIMITED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            stateMapping[SharingState.SHARING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$location$SharingState = stateMapping;
        // For example, OPEN_APP_SETTINGS maps to 5 whatever its ordinal is, and any constant not
        // listed here maps to 0.
        int[] actionMapping = new int[PermissionAction.values().length];
        try {
            actionMapping[PermissionAction.STOP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            actionMapping[PermissionAction.START.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            actionMapping[PermissionAction.START_AND_ASK_BACKGROUND.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            actionMapping[PermissionAction.REQUEST_PERMISSION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            actionMapping[PermissionAction.OPEN_APP_SETTINGS.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            actionMapping[PermissionAction.OPEN_LOCATION_SETTINGS.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$location$PermissionAction = actionMapping;
    }
}
