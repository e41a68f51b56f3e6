package net.af0.where.e2ee

/** Matches an inbox routing-token path segment (`/inbox/<token>` or `/inbox/<token>/<sub>`).
 *  These are path-bound secrets, so their values must not land in analytics/logs. The whole
 *  match, including any sub-resource, is replaced by `/inbox/<redacted>`, so the log line
 *  still shows that an inbox call failed without carrying the actual token. */
private val INBOX_PATH = Regex("""/inbox/[^/\s?#\]"']+(/[^/\s?#\]"']+)?""")

/** Bare 32-char-hex tokens that look like our own peer routing tokens. Used as a
 *  defense-in-depth net for error strings that don't carry an HTTP path shape.
 *  Conservative: 32 hex chars as a contiguous run with no separators
 *  (UUID-format `8-4-4-4-12` does NOT match). */
private val ROUTING_TOKEN_HEX = Regex("""\b[0-9a-fA-F]{32}\b""")

/** Strip any inbox routing-token paths AND bare 32-hex routing tokens from an error message.
 *  Idempotent. Two-layered:
 *    1. Replace the path shape (`/inbox/<token>/...`) with `/inbox/<redacted>`.
 *    2. Shorten any bare 32-hex run to its first 6 chars plus an ellipsis, as a final
 *       safety net for messages that don't carry an HTTP shape. */
fun redactSecrets(text: String): String =
    text
        .replace(INBOX_PATH, "/inbox/<redacted>")
        .replace(ROUTING_TOKEN_HEX) { it.value.take(6) + "…" }
