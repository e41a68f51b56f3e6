/*
 * Lookup tables that map SubmitStatus and UpdateReason constants, by ordinal, to case numbers
 * starting at 1: SUBMITTED 1, QUEUED 2, FAILED 3, UNSUPPORTED 4; HEARTBEAT 1, FORCED 2, LOCATION
 * 3.
 */
package app.location;

public abstract class SwitchMaps {
    public static final int[] $SwitchMap$app$location$SubmitStatus;
    public static final int[] $SwitchMap$app$location$UpdateReason;

    static {
        int[] iArr = new int[SubmitStatus.values().length];
        // Each store sits in its own try, so a constant missing at run time throws
        // NoSuchFieldError and only leaves its slot at 0, the value that every unlisted ordinal
        // also keeps.
        try {
            iArr[SubmitStatus.SUBMITTED.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[SubmitStatus.QUEUED.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            iArr[SubmitStatus.FAILED.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            iArr[SubmitStatus.UNSUPPORTED.ordinal()] = 4;
        } catch (NoSuchFieldError unused4) {
        }
        $SwitchMap$app$location$SubmitStatus = iArr;
        int[] iArr2 = new int[UpdateReason.values().length];
        try {
            iArr2[UpdateReason.HEARTBEAT.ordinal()] = 1;
        } catch (NoSuchFieldError unused5) {
        }
        try {
            iArr2[UpdateReason.FORCED.ordinal()] = 2;
        } catch (NoSuchFieldError unused6) {
        }
        try {
            iArr2[UpdateReason.LOCATION.ordinal()] = 3;
        } catch (NoSuchFieldError unused7) {
        }
        $SwitchMap$app$location$UpdateReason = iArr2;
    }
}
