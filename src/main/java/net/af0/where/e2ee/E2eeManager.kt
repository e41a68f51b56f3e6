package net.af0.where.e2ee

import net.af0.where.AppStorage

/**
 * Sorting the hex strings gives both sides the same id, e.g. "ab:cd" whichever order they are
 * passed in.
 */
fun canonicalId(aliceFp: Fingerprint, bobFp: Fingerprint): String =
  if (aliceFp.toHex() < bobFp.toHex()) "${aliceFp.toHex()}:${bobFp.toHex()}"
  else "${bobFp.toHex()}:${aliceFp.toHex()}"

fun PendingInvite.toView(): PendingInviteView =
  PendingInviteView(qrPayload, createdAt, exportedAt)

/**
 * The app's E2EE state: friends, pending invites and the outbox, kept by [E2eeStore] in
 * [storage]. Each member runs its step (the E2eeManagerXxx.kt files) under the store's lock and
 * applies the [PersistenceAction] the step returns.
 */
class E2eeManager(storage: AppStorage) {
    private val store = E2eeStore(storage)

    /** What [processBatch] learned from one polled batch. */
    data class PollBatchResult(
        val validPayloads: List<LocationPlaintext>,
        val anySuccess: Boolean,
        val anySilentDrops: Boolean,
        val ackIds: List<String>,
        val anyReplay: Boolean,
        val failCount: Int,
        val stateAdvanced: Boolean,
        val dhRatchet: Boolean,
        val anyPayload: Boolean,
        val cancelledMailbox: String?,
    )

    suspend fun listFriends(): List<FriendEntry> = store.withScope { it.friends }

    suspend fun getFriend(friendId: String): FriendEntry? = store.withScope { it.friend(friendId) }

    suspend fun listPendingInvites(): List<PendingInviteView> = store.withScope { listPendingInvites(it) }

    suspend fun createInvite(suggestedName: String): QrPayload =
        store.withScope { createInvite(it, suggestedName) }

    suspend fun updateInviteName(ekPub: InvitePublicKey, suggestedName: String): QrPayload? =
        store.withScope { updateInviteName(suggestedName, ekPub, it) }

    suspend fun markInviteExported(ekPub: InvitePublicKey) = store.withScope { markInviteExported(it, ekPub) }

    suspend fun clearInvite(ekPub: InvitePublicKey) = store.withScope { clearInvite(it, ekPub) }

    /** The name the friend suggested in its key-exchange init to our invite [creatorEkPub]. */
    suspend fun decryptSuggestedName(
        creatorEkPub: InvitePublicKey,
        friendEkPub: ByteArray,
        encryptedName: ByteArray,
    ): String? = store.withScope { decryptSuggestedName(it, friendEkPub, creatorEkPub, encryptedName) }

    /**
     * The scanning side of pairing: stores the friend as [name] and queues the key-exchange init,
     * which carries [suggestedName], for the inviter's discovery mailbox. Refuses an expired
     * invite, one of our own and one already accepted.
     */
    suspend fun processScannedQr(qr: QrPayload, name: String, suggestedName: String): FriendEntry {
        val step = ProtocolCore.step(
            ProtocolCore.State.Idle,
            ProtocolCore.Event.ScanQr(qr, suggestedName),
            currentTimeMillis(),
            SystemRng.INSTANCE,
        )
        val put = step.effects.filterIsInstance<ProtocolCore.Effect.Put>().single()
        val entry = FriendEntry(name = name, session = (step.state as ProtocolCore.State.Paired).session)
        return store.withScope { scope ->
            val (action, result) = processScannedQr(put.payload as KeyExchangeInitPayload, entry, put, qr, scope)
            scope.persist(entry.id, action)
            result.second
        }
    }

    /**
     * The inviting side: pairs with the sender of [payload], an init to our invite [aliceEkPub],
     * stores the friend as [name] and drops the invite. Null when no invite of ours has that key.
     */
    suspend fun processKeyExchangeInit(
        payload: KeyExchangeInitPayload,
        name: String,
        aliceEkPub: InvitePublicKey,
    ): FriendEntry? = store.withScope { scope ->
        val invite = processKeyExchangeInitPending(aliceEkPub, scope) ?: return@withScope null
        val step = ProtocolCore.step(
            ProtocolCore.State.Inviting(invite.qrPayload, invite.aliceEkPriv),
            ProtocolCore.Event.ProcessInit(payload),
            currentTimeMillis(),
            SystemRng.INSTANCE,
        )
        val entry = FriendEntry(name = name, session = (step.state as ProtocolCore.State.Paired).session)
        val (action, _) = processKeyExchangeInitPaired(entry, aliceEkPub, scope)
        scope.persist(entry.id, action)
        entry
    }

    /**
     * Encrypts [payload] for [friendId] within [scope]: queues it in the outbox and returns the
     * entry with its advanced session, with the encrypted payload.
     */
    fun encryptToOutbox(
        friendId: String,
        entry: FriendEntry,
        scope: E2eeStore.MetadataScope,
        payload: MessagePlaintext,
    ): Pair<FriendEntry, EncryptedMessagePayload> {
        val step = ProtocolCore.step(
            ProtocolCore.State.Paired(entry.session),
            ProtocolCore.Event.Send(payload),
            currentTimeMillis(),
            SystemRng.INSTANCE,
        )
        val put = step.effects.filterIsInstance<ProtocolCore.Effect.Put>().single()
        val encrypted = put.payload as EncryptedMessagePayload
        scope.insertOutbox(
            msgId = encrypted.msgId,
            friendId = friendId,
            recipientBoxId = put.mailbox,
            payloadJson = E2eeStore.json.encodeToString(MailboxPayload.serializer(), encrypted).encodeToByteArray(),
            queuedAt = currentTimeMillis(),
        )
        return entry.copy(session = (step.state as ProtocolCore.State.Paired).session, lastSentTs = currentTimeSeconds()) to encrypted
    }

    /** Encrypts [payload] for [friendId] into its outbox; throws for an unknown friend. */
    suspend fun encryptAndAdvance(friendId: String, payload: MessagePlaintext): Pair<EncryptedMessagePayload, SessionState?> =
        store.withScope { scope ->
            val (action, result) = encryptAndAdvanceStep(this, friendId, payload, scope.friend(friendId), scope)
            scope.persist(friendId, action)
            result
        }

    /** Decrypts a batch polled from [recvToken]; null when the friend or the mailbox is gone. */
    suspend fun processBatch(recvToken: String, friendId: String, messages: List<MailboxPayload>): PollBatchResult? =
        store.withScope { scope ->
            val (action, result) = processBatch(recvToken, friendId, messages, scope.friend(friendId), scope)
            scope.persist(friendId, action)
            result
        }

    suspend fun renameFriend(friendId: String, name: String) = store.withScope { scope ->
        scope.persist(friendId, renameFriend(normalizeName(name), scope.friend(friendId)).first)
    }

    /** Deletes the friend, and its outbox unless [keepOutbox] (then an orphaned outbox). */
    suspend fun deleteFriend(friendId: String, keepOutbox: Boolean = false) = store.withScope {
        it.persist(friendId, if (keepOutbox) PersistenceAction.DeleteKeepingOutbox else PersistenceAction.Delete)
    }

    suspend fun deleteOutboxByFriendId(friendId: String) = store.withScope { it.deleteOutbox(friendId) }

    suspend fun deleteOutboxMessage(msgId: String) = store.withScope { it.deleteOutboxMessage(msgId) }

    /** The friend's queued messages, oldest first. */
    suspend fun outboxFor(friendId: String): List<EncryptedOutboxMessage> = store.withScope { it.outbox(friendId) }

    /** Queued messages of friends no longer stored, by friend id. */
    suspend fun orphanedOutboxes(): Map<String, List<EncryptedOutboxMessage>> = store.withScope { scope ->
        val ids = scope.friends.map { it.id }.toSet()
        scope.outbox(null).filter { it.friendId !in ids }.groupBy { it.friendId }
    }

    /**
     * Housekeeping: drops invites past their retention and unconfirmed friends not heard from in
     * 48 hours. Returns the ids of the friends dropped.
     */
    suspend fun removeExpired(now: Long = currentTimeSeconds()): List<String> = store.withScope { scope ->
        val dropped = mutableListOf<String>()
        for (entry in collectUnconfirmedExpired(scope, now)) {
            val (action, _) = expiredFriendAction(entry, scope, now)
            scope.persist(entry.id, action)
            if (action != PersistenceAction.None) dropped += entry.id
        }
        dropped
    }

    suspend fun addDiagnosticEvent(message: String, key: String? = null) =
        store.withScope { it.addDiagnosticEvent(message, key) }
}
