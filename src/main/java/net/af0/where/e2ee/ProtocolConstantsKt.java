/*
 * Fixed protocol limits and times. For scale, 172800 seconds is 48 hours, 3600 is one hour, 300 is
 * five minutes, and 604800000 milliseconds is seven days.
 */
package net.af0.where.e2ee;

public final class ProtocolConstantsKt {
    public static final int PROTOCOL_VERSION = 1;
    public static final int SUPPORTED_MAX_VERSION = 1;
    public static final int PADDING_SIZE = 512;
    public static final int MAX_MESSAGES_PER_POLL = 500;
    public static final int MAX_TOKEN_FOLLOWS_PER_POLL = 5;
    public static final long INVITE_LIFETIME_SECONDS = 172800;
    public static final long INVITE_EXPIRY_GRACE_SECONDS = 300;
    public static final long INVITE_RENAME_MIN_REMAINING_SECONDS = 3600;
    public static final int MAX_SKIPPED_KEYS = 1000;
    public static final long MAX_KEY_AGE_MS = 604800000;
    public static final int MAX_SILENT_DROP_RETRIES = 5;
}
