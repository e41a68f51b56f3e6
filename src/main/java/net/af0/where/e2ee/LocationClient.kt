package net.af0.where.e2ee

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.withLock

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
