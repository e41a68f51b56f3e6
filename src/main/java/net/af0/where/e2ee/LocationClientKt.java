/*
 * Timing constants. 300 and 900 seconds are five and fifteen minutes, and 604800000 is 7 × 24 ×
 * 3600 × 1000, seven days in milliseconds.
 */
package net.af0.where.e2ee;

public final class LocationClientKt {
    public static final long UNRESPONSIVE_THRESHOLD_SECONDS = 300;
    public static final long UNRESPONSIVE_SEND_INTERVAL_SECONDS = 300;
    public static final long AUTOMATED_KEEPALIVE_BACKSTOP_SECONDS = 900;
    public static final long ORPHANED_OUTBOX_RETENTION_MILLIS = 604800000;
}
