/*
 * Polls one friend while preventing overlapping polls for that friend: a per-friend mutex
 * serializes the work, and the shared inFlightPolls set, guarded by inFlightMutex, makes a
 * duplicate caller return an empty pair instead. If sharing is off or the friend is paused, it
 * calls retryOwedStopLocked and passes true to pollFriend. Cancellation is rethrown, and any other
 * exception becomes an empty list paired with that exception.
 */
package net.af0.where.e2ee

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.withLock

/**
 * Polls a single friend under its per-friend mutex, skipping the poll if one is already in flight.
 * Returns the polled locations paired with the error that occurred, if any.
 */
internal suspend fun LocationClient.pollFriendDeferred(
    friend: FriendEntry,
    sharingEnabled: Boolean,
    pausedFriendIds: Set<String>,
): Pair<List<FriendLocation>, Exception?> =
    try {
        getFriendMutex(friend.id).withLock {
            // Checking and adding under one lock lets only one caller claim the id.
            val isAlreadyRunning =
                inFlightMutex.withLock {
                    if (inFlightPolls.contains(friend.id)) {
                        true
                    } else {
                        inFlightPolls.add(friend.id)
                        false
                    }
                }

            if (isAlreadyRunning) {
                return@withLock Pair(emptyList(), null)
            }

            return@withLock try {
                val isSharing = sharingEnabled && !pausedFriendIds.contains(friend.id)
                if (!isSharing) retryOwedStopLocked(friend.id)
                Pair(pollFriend(friend.id, !isSharing), null)
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                Pair(emptyList(), e)
            } finally {
                // Runs on success, error or cancellation, so a failed poll never leaves the id
                // blocking later polls.
                inFlightMutex.withLock {
                    inFlightPolls.remove(friend.id)
                }
            }
        }
    } catch (ce: CancellationException) {
        throw ce
    } catch (e: Exception) {
        Pair(emptyList(), e)
    }
