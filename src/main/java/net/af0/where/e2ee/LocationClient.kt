@file:JvmName("LocationClientExtensions")

package net.af0.where.e2ee

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicLong

/**
 * Per-friend attempt to replay a flattened outbox. Drops the outbox when it is
 * older than [cutoff], otherwise delivers its messages in order.
 */
private suspend fun LocationClient.drainFriendOutbox(
    messages: List<EncryptedOutboxMessage>,
    cutoff: Long,
    friendId: String,
) {
    // Only the last message's createdAt decides, so the whole outbox is dropped or kept together.
    // An empty list throws here.
    if (messages.last().createdAt < cutoff) {
        store.deleteOutboxByFriendId(friendId)
        return
    }
    try {
        deliverInOrder(friendId, messages)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Leave the outbox in place and retry on a later drain.
        mayHaveOrphanedOutbox = true
    }
}

private suspend fun LocationClient.drainOrphanedOutboxesOnce(
    byFriend: Map<String, List<EncryptedOutboxMessage>>,
    cutoff: Long,
) = coroutineScope {
    // Each friend's failures are caught inside, so awaitAll never cancels siblings except on
    // cancellation.
    byFriend.map { (friendId, messages) ->
        async { drainFriendOutbox(messages, cutoff, friendId) }
    }.awaitAll()
}

/**
 * Runs [block] on each friend in parallel, holding that friend's mutex for
 * the duration. Failures stay isolated to the friend that raised them:
 * they are swallowed so sibling `async` blocks keep running; only
 * cancellation is propagated.
 */
private suspend fun LocationClient.forEachFriendParallel(
    friends: List<FriendEntry>,
    block: suspend (FriendEntry) -> Unit,
) = coroutineScope {
    friends.map { friend ->
        async {
            try {
                // Holding the friend's mutex serializes this block with other work on the same
                // friend.
                getFriendMutex(friend.id).withLock { block(friend) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // One friend's failure must not affect the others.
            }
        }
    }.awaitAll()
}

/**
 * Sends this device's location and stopped-sharing notices to friends and polls their mailboxes,
 * through [mailbox]. Every message goes through the outbox in [store] first and is delivered in
 * order, so a failed delivery is retried by a later [processOutbox] or [syncNow].
 */
class LocationClient(
    private val apiBase: String,
    internal val mailbox: MailboxClient,
    internal val store: E2eeManager,
    private val keyder: KeyDerivation,
    private val nowSeconds: () -> Long = { System.currentTimeMillis() / 1000 },
    private val wipeLocalState: suspend () -> Unit = {},
) {
    private val friendMutexes = ConcurrentHashMap<String, Mutex>()
    internal val inFlightMutex = Mutex()
    internal val inFlightPolls = mutableSetOf<String>()

    /** Set when a friend was removed with messages queued, or a drain of such messages failed. */
    @Volatile
    internal var mayHaveOrphanedOutbox = true

    private val stamp = AtomicLong()
    // The stamp of the last stop issued to each friend, and the time of each stop not yet queued.
    private val stopStamps = ConcurrentHashMap<String, Long>()
    private val owedStops = ConcurrentHashMap<String, Long>()

    internal fun getFriendMutex(friendId: String): Mutex = friendMutexes.getOrPut(friendId) { Mutex() }

    /** Changes whenever a stop is issued; a location stamped before a friend's stop is not sent. */
    fun sharingStamp(): Long = stamp.get()

    suspend fun sendLocation(lat: Double, lng: Double, pausedFriendIds: Set<String>, stationary: Boolean, stamp: Long) =
        coroutineScope { sendLocationTo(pausedFriendIds, lat, lng, stationary, stamp) }

    suspend fun sendLocationToFriend(friendId: String, lat: Double, lng: Double, stationary: Boolean = false, stamp: Long) =
        getFriendMutex(friendId).withLock { sendLocationLocked(friendId, lat, lng, stationary, stamp) }

    /** Tells every active friend that sharing stopped; throws only if every notice failed. */
    suspend fun sendStoppedSharing(pausedFriendIds: Set<String>) =
        coroutineScope { forEachFriendOrThrow(activeFriends(pausedFriendIds)) { sendStoppedSharingTo(it) } }

    suspend fun sendStoppedSharingToFriend(friendId: String) {
        issueStop(null, friendIds = listOf(friendId))
        getFriendMutex(friendId).withLock { retryOwedStopLocked(friendId) }
    }

    /**
     * Delivers owed stops and queued messages, polls every friend and sends a keepalive to friends
     * sent nothing for [LocationClientKt.AUTOMATED_KEEPALIVE_BACKSTOP_SECONDS]; throws only if
     * every friend failed.
     */
    suspend fun syncNow(pausedFriendIds: Set<String>, sharingEnabled: Boolean) {
        processOrphanedOutboxes()
        forEachFriendOrThrow(store.listFriends()) { f ->
            syncNowFriend(f, sharingEnabled, pausedFriendIds)
            if (nowSeconds() - f.lastSentTs >= LocationClientKt.AUTOMATED_KEEPALIVE_BACKSTOP_SECONDS) {
                sendMessageToFriendInternal(f.id, MessagePlaintext.Keepalive(), stoppedDueToLogout = false) {}
            }
        }
    }

    /** Delivers [friendId]'s queued messages in order; the first failure is thrown. */
    suspend fun processOutbox(friendId: String) {
        val queued = store.outboxFor(friendId)
        if (queued.isNotEmpty()) deliverInOrder(friendId, queued)
    }

    /** Delivers, or drops past their retention, the queued messages of friends no longer stored. */
    suspend fun processOrphanedOutboxes() {
        if (!mayHaveOrphanedOutbox) return
        mayHaveOrphanedOutbox = false
        drainOrphanedOutboxesOnce(store.orphanedOutboxes(), nowSeconds() * 1000 - LocationClientKt.ORPHANED_OUTBOX_RETENTION_MILLIS)
    }

    internal suspend fun deliverInOrder(friendId: String, messages: List<EncryptedOutboxMessage>) {
        for (m in messages) {
            mailbox.post(m.token, friendId, m.payload)
            store.deleteOutboxMessage(m.msgId)
        }
    }

    /**
     * Polls [friendId]'s mailbox, decrypts and stores what it holds, acknowledges it, and returns
     * the locations received. With [sharingOff], a keepalive answers a ratchet step, since no
     * location will carry the new key back.
     */
    suspend fun pollFriend(friendId: String, sharingOff: Boolean): List<FriendLocation> {
        val entry = store.listFriends().find { it.id == friendId } ?: return emptyList()
        val token = entry.session.recvToken.toHex()
        val result = store.processBatch(token, friendId, mailbox.poll(token, friendId)) ?: return emptyList()
        if (result.ackIds.isNotEmpty()) mailbox.ackIds(token, friendId, result.ackIds)
        if (sharingOff && result.dhRatchet) {
            sendMessageToFriendInternal(friendId, MessagePlaintext.Keepalive(), stoppedDueToLogout = false) {}
        }
        return result.validPayloads.map { FriendLocation(friendId, it.lat, it.lng, it.ts) }
    }

    /**
     * Removes [friendId]; when we were sharing with them ([sharedWith]) and [sendToOthers], a
     * stopped-sharing notice is queued first and left for [processOrphanedOutboxes] to deliver.
     */
    suspend fun removeFriend(friendId: String, sharedWith: Set<String>, sendToOthers: Boolean) =
        getFriendMutex(friendId).withLock {
            if (sendToOthers && friendId in sharedWith) {
                issueStop(null, friendIds = listOf(friendId))
                store.encryptAndAdvance(friendId, MessagePlaintext.StoppedSharing(stopTs(friendId)))
                stopQueued(friendId)
            }
            store.deleteFriend(friendId, keepOutbox = true)
            mayHaveOrphanedOutbox = true
        }

    /** Sends the stop owed to [friendId], if any; the caller holds the friend's mutex. */
    internal suspend fun retryOwedStopLocked(friendId: String) {
        if (!owedStops.containsKey(friendId)) return
        store.listFriends().find { it.id == friendId }?.let { sendStoppedSharingTo(it) }
    }

    internal fun stopTs(friendId: String): Long = owedStops[friendId] ?: nowSeconds()

    internal fun stopQueued(friendId: String) {
        owedStops.remove(friendId)
    }

    /** Records a stop at [ts] (now if null) for [friendIds] and moves the sharing stamp on. */
    internal fun issueStop(ts: Long?, friendIds: List<String>) {
        val next = stamp.incrementAndGet()
        for (id in friendIds) {
            stopStamps[id] = next
            owedStops[id] = ts ?: nowSeconds()
        }
    }

    internal fun isActiveFriend(f: FriendEntry, pausedFriendIds: Set<String>): Boolean =
        f.sharingEnabled && f.id !in pausedFriendIds

    /** Active, and not an unresponsive friend already sent something within the throttle interval. */
    internal fun isSendEligible(f: FriendEntry, pausedFriendIds: Set<String>, nowS: Long): Boolean =
        isActiveFriend(f, pausedFriendIds) &&
            (nowS - f.lastRecvTs < LocationClientKt.UNRESPONSIVE_THRESHOLD_SECONDS ||
                nowS - f.lastSentTs >= LocationClientKt.UNRESPONSIVE_SEND_INTERVAL_SECONDS)

    private suspend fun sendLocationLocked(friendId: String, lat: Double, lng: Double, stationary: Boolean, stamp: Long) {
        // A stop issued after the stamp was taken wins; a newer location supersedes an owed stop.
        if ((stopStamps[friendId] ?: Long.MIN_VALUE) > stamp) return
        owedStops.remove(friendId)
        val location = MessagePlaintext.Location(lat, lng, acc = 0.0, ts = nowSeconds(), stationary = stationary)
        sendMessageToFriendInternal(friendId, location, stoppedDueToLogout = false) {}
    }

    /** Queues [plaintext] for [friendId] in the outbox, runs [onQueued], then delivers the outbox. */
    private suspend fun sendMessageToFriendInternal(
        friendId: String,
        plaintext: MessagePlaintext,
        stoppedDueToLogout: Boolean,
        onQueued: suspend () -> Unit,
    ) {
        store.encryptAndAdvance(friendId, plaintext)
        onQueued()
        processOutbox(friendId)
    }

    /** [forEachFriendParallel], then the first failure is thrown if every friend failed. */
    private suspend fun forEachFriendOrThrow(friends: List<FriendEntry>, block: suspend (FriendEntry) -> Unit) {
        val failures = ConcurrentLinkedQueue<Exception>()
        forEachFriendParallel(friends) {
            try {
                block(it)
            } catch (e: Exception) {
                failures.add(e)
                throw e
            }
        }
        if (friends.isNotEmpty() && failures.size == friends.size) throw failures.first()
    }

    private suspend fun CoroutineScope.sendLocationTo(
        pausedFriendIds: Set<String>,
        lat: Double,
        lng: Double,
        stationary: Boolean,
        stamp: Long,
    ) {
        // One timestamp is taken for the whole batch, so every friend's throttle check uses the
        // same instant.
        val nowS = currentTimeSeconds()
        val activeFriends = store.listFriends().filter { isActiveFriend(it, pausedFriendIds) }
        // Skip friends currently throttled as unresponsive.
        val toSend = activeFriends.filter { isSendEligible(it, pausedFriendIds, nowS) }
        // The diagnostic is logged only when friends exist but all are throttled. With no active
        // friends, nothing is logged.
        if (activeFriends.isNotEmpty() && toSend.isEmpty()) {
            store.addDiagnosticEvent(
                "sendLocation: all ${activeFriends.size} active friend(s) throttled as unresponsive - nothing sent",
                "sendLocation: all",
            )
        }
        // Each friend's send runs concurrently under that friend's mutex;
        // cancellation is rethrown, other failures are collected.
        val results =
            toSend
                .map { f ->
                    async {
                        // runCatching would otherwise record cancellation as an ordinary failure,
                        // so it is rethrown to cancel the enclosing scope.
                        runCatching {
                            getFriendMutex(f.id).withLock {
                                sendLocationLocked(f.id, lat, lng, stationary, stamp)
                            }
                        }.onFailure { if (it is CancellationException) throw it }
                    }
                }.awaitAll()
        // Surface a failure only if every send failed.
        val sent = results.count { it.isSuccess }
        val failed = results.count { it.isFailure }
        // With no eligible friends, results is empty and nothing is thrown. With any success, the
        // other failures are dropped.
        if (sent == 0 && failed > 0) {
            throw results.first { it.isFailure }.exceptionOrNull()!!
        }
    }

    private suspend fun sendStoppedSharingTo(f: FriendEntry) {
        sendMessageToFriendInternal(f.id, MessagePlaintext.StoppedSharing(stopTs(f.id)), stoppedDueToLogout = false) {
            stopQueued(f.id)
        }
    }

    private suspend fun CoroutineScope.activeFriends(pausedFriendIds: Set<String>) =
        store.listFriends().filter { isActiveFriend(it, pausedFriendIds) }.also {
            issueStop(null, friendIds = it.map { f -> f.id })
        }

    private suspend fun stopQueuedFor(friendId: String) = stopQueued(friendId)
}
