package net.af0.where.e2ee

import android.content.ContentValues
import android.database.Cursor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import net.af0.where.AppStorage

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

/**
 * The E2EE tables of [storage]'s database: Friends, PendingInvites, Outbox and DiagnosticEvents.
 * [withScope] runs one step under the store's lock and in one transaction, so a step that throws
 * leaves nothing written.
 */
class E2eeStore(private val storage: AppStorage) {
    private val lock = Mutex()

    suspend fun <T> withScope(block: suspend (MetadataScope) -> T): T =
        lock.withLock {
            withContext(Dispatchers.IO) {
                val db = storage.database
                db.beginTransaction()
                try {
                    block(MetadataScope()).also { db.setTransactionSuccessful() }
                } finally {
                    db.endTransaction()
                }
            }
        }

    /** What a step reads and writes while it holds the lock. */
    inner class MetadataScope internal constructor() {
        private val db get() = storage.database
        private var invites: List<PendingInvite>? = null

        /** Read once per scope, so a step finds again by identity the invites it read before. */
        var pendingInvites: List<PendingInvite>
            get() = invites ?: readInvites().also { invites = it }
            set(value) {
                db.execSQL("DELETE FROM PendingInvites")
                for (p in value) {
                    db.execSQL(
                        "INSERT INTO PendingInvites(ekPub, invite) VALUES (?, ?)",
                        arrayOf<Any>(p.qrPayload.ekPub.toByteArray(), json.encodeToString(PendingInvite.serializer(), p)),
                    )
                }
                invites = value
            }

        val friends: List<FriendEntry>
            get() = db.rawQuery(
                "SELECT Friends.id, Friends.name, Friends.sessionBlob, Friends.isInitiator, Friends.lastLat, Friends.lastLng, Friends.lastTs, Friends.lastRecvTs, Friends.isConfirmed, Friends.lastSentTs, Friends.lastPollTs, Friends.sharingEnabled, Friends.lastDecryptFailed, Friends.version, Friends.stationarySinceTs, Friends.stoppedAtTs FROM Friends",
                null,
            ).use { c ->
                buildList { while (c.moveToNext()) add(c.toFriend()) }
            }

        fun friend(id: String): FriendEntry? =
            db.rawQuery("SELECT * FROM Friends WHERE id = ?", arrayOf(id)).use { c ->
                if (c.moveToFirst()) c.toFriend() else null
            }

        fun insertOutbox(msgId: String, friendId: String, recipientBoxId: String, payloadJson: ByteArray, queuedAt: Long) {
            db.execSQL(
                "INSERT INTO Outbox(msgId, friendId, token, payloadBlob, createdAt)\nVALUES (?, ?, ?, ?, ?)",
                arrayOf<Any>(msgId, friendId, recipientBoxId, payloadJson, queuedAt),
            )
        }

        /** Drops the friend's queued messages to [mailbox]. */
        fun deleteOutbox(friendId: String, mailbox: String) {
            db.execSQL("DELETE FROM Outbox WHERE friendId = ? AND token = ?", arrayOf(friendId, mailbox))
        }

        fun deleteOutbox(friendId: String) {
            db.execSQL("DELETE FROM Outbox WHERE friendId = ?", arrayOf(friendId))
        }

        /** Outbox rows in the order they were queued, of one friend or, with null, of all. */
        fun outbox(friendId: String?): List<EncryptedOutboxMessage> =
            db.rawQuery(
                "SELECT msgId, friendId, token, payloadBlob, createdAt FROM Outbox" +
                    (if (friendId != null) " WHERE friendId = ?" else "") + " ORDER BY rowid",
                friendId?.let { arrayOf(it) },
            ).use { c ->
                buildList {
                    while (c.moveToNext()) {
                        val payload = json.decodeFromString(MailboxPayload.serializer(), c.getBlob(3).decodeToString())
                        add(EncryptedOutboxMessage(c.getString(0), c.getString(1), c.getString(2), payload, c.getLong(4)))
                    }
                }
            }

        fun deleteOutboxMessage(msgId: String) {
            db.execSQL("DELETE FROM Outbox WHERE msgId = ?", arrayOf(msgId))
        }

        /**
         * Stores [message] with secrets redacted. With a [key], earlier events that begin with
         * the key are replaced, so a repeated notice is kept once.
         */
        fun addDiagnosticEvent(message: String, key: String? = null) {
            if (key != null) {
                db.execSQL("DELETE FROM DiagnosticEvents WHERE substr(message, 1, length(?)) = ?", arrayOf(key, key))
            }
            db.execSQL(
                "INSERT INTO DiagnosticEvents(ts, message) VALUES (?, ?)",
                arrayOf<Any>(currentTimeSeconds(), redactSecrets(message)),
            )
        }

        /** Applies what a step returned for the friend [friendId]. */
        fun persist(friendId: String, action: PersistenceAction) {
            when (action) {
                is PersistenceAction.Update -> writeFriend(action.entry)
                PersistenceAction.Delete -> {
                    db.execSQL("DELETE FROM Friends WHERE id = ?", arrayOf(friendId))
                    deleteOutbox(friendId)
                }
                PersistenceAction.DeleteKeepingOutbox -> db.execSQL("DELETE FROM Friends WHERE id = ?", arrayOf(friendId))
                PersistenceAction.None -> {}
            }
        }

        private fun writeFriend(e: FriendEntry) {
            val values = ContentValues().apply {
                put("id", e.id)
                put("name", e.name)
                put("sessionBlob", json.encodeToString(SessionState.serializer(), e.session).encodeToByteArray())
                put("isInitiator", e.isInitiator)
                put("lastLat", e.lastLat)
                put("lastLng", e.lastLng)
                put("lastTs", e.lastTs)
                put("lastRecvTs", e.lastRecvTs)
                put("isConfirmed", e.isConfirmed)
                put("lastSentTs", e.lastSentTs)
                put("lastPollTs", e.lastPollTs)
                put("sharingEnabled", e.sharingEnabled)
                put("lastDecryptFailed", e.lastDecryptFailed)
                put("version", e.version)
                put("stationarySinceTs", e.stationarySinceTs)
                put("stoppedAtTs", e.stoppedAtTs)
            }
            // Updated in place, so the friends keep the order in which they were added.
            if (db.update("Friends", values, "id = ?", arrayOf(e.id)) == 0) db.insertOrThrow("Friends", null, values)
        }

        private fun readInvites(): List<PendingInvite> =
            db.rawQuery("SELECT invite FROM PendingInvites ORDER BY rowid", null).use { c ->
                buildList { while (c.moveToNext()) add(json.decodeFromString(PendingInvite.serializer(), c.getString(0))) }
            }

        private fun Cursor.toFriend(): FriendEntry {
            fun long(col: String) = getColumnIndexOrThrow(col).let { if (isNull(it)) null else getLong(it) }
            fun double(col: String) = getColumnIndexOrThrow(col).let { if (isNull(it)) null else getDouble(it) }
            return FriendEntry(
                name = getString(getColumnIndexOrThrow("name")),
                session = json.decodeFromString(SessionState.serializer(), getBlob(getColumnIndexOrThrow("sessionBlob")).decodeToString()),
                isInitiator = long("isInitiator") != 0L,
                lastLat = double("lastLat"),
                lastLng = double("lastLng"),
                lastTs = long("lastTs"),
                lastRecvTs = long("lastRecvTs")!!,
                isConfirmed = long("isConfirmed") != 0L,
                lastSentTs = long("lastSentTs")!!,
                lastPollTs = long("lastPollTs")!!,
                sharingEnabled = long("sharingEnabled") != 0L,
                lastDecryptFailed = long("lastDecryptFailed") != 0L,
                version = long("version")!!.toInt(),
                stationarySinceTs = long("stationarySinceTs"),
                stoppedAtTs = long("stoppedAtTs"),
            )
        }
    }

    companion object {
        /** The JSON of stored sessions, invites and outbox payloads: that of the mailbox wire. */
        val json: Json get() = mailboxJson
    }
}
