package net.af0.where.e2ee

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.withLock

internal class LocationClient(
    private val apiBase: String,
    private val mailbox: MailboxSender,
    private val store: E2eeManager,
    private val keyder: KeyDerivation,
    private val nowSeconds: () -> Long = { System.currentTimeMillis() / 1000 },
    private val wipeLocalState: suspend () -> Unit = {},
) {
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
        val ms = stopTs(f.id)
        sendMessageToFriendInternal(f.id, MessagePlaintext.StoppedSharing(ms), stoppedDueToLogout = false) {
            stopQueued(f.id)
        }
    }

    private suspend fun CoroutineScope.activeFriends(pausedFriendIds: Set<String>) =
        store.listFriends().filter { isActiveFriend(it, pausedFriendIds) }.also {
            issueStop(null, friendIds = it.map { f -> f.id })
        }

    private suspend fun stopQueuedFor(friendId: String) = stopQueued(friendId)
}
