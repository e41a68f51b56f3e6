package net.af0.where.e2ee

/**
 * Process a validated batch of mailbox payloads for a paired friend.
 */
internal suspend fun processBatch(
    recvToken: String,
    friendId: String,
    messages: List<MailboxPayload>,
    entry: FriendEntry?,
    scope: E2eeStore.MetadataScope,
): Pair<PersistenceAction, E2eeManager.PollBatchResult?> {
    // Without a stored entry, nothing is persisted and no poll result is produced.
    if (entry == null) return PersistenceAction.None to null

    // Stale token guard: if the recv token has been rotated since this batch
    // was polled, drop it.
    if (recvToken != entry.session.recvToken.toHex()) {
        scope.addDiagnosticEvent(
            "processBatch($friendId): batch is from a retired mailbox; ignored",
        )
        return PersistenceAction.None to null
    }

    // Delegator to core
    val coreState = ProtocolCore.State.Paired(entry.session)
    val coreEvent = ProtocolCore.Event.Receive(recvToken, messages)
    val coreResult = ProtocolCore.step(coreState, coreEvent, currentTimeMillis(), SystemRng.INSTANCE)

    // The cast assumes stepping a Paired state always yields Paired; any other state throws
    // ClassCastException here.
    val newSession = (coreResult.state as ProtocolCore.State.Paired).session
    // The report is required for a Receive step; a null report throws here.
    val report = coreResult.report!!

    val validPayloads = coreResult.effects
        .filterIsInstance<ProtocolCore.Effect.Deliver>()
        .map { it.plaintext }

    // ── Confirmation & security state ─────────────────────────────────────────
    // The batch counts as received when it delivered a location, or when it
    // authenticated and advanced the session (newSession != entry.session).
    val hasLocationPayload = validPayloads.any { it is MessagePlaintext.Location }
    val anyAuthenticated = hasLocationPayload || (report.anyAuthenticated && newSession != entry.session)

    // Collect location payloads
    val now = currentTimeSeconds()

    // A timestamp later than maxTs is replaced by the fallback (local clock).
    fun clampTs(maxTs: Long, fallback: Long, ts: Long): Long = if (ts > maxTs) fallback else ts

    // Timestamps more than 600 s ahead are reset to now. For example, with now = 1000, ts 1700
    // becomes 1000 while 1500 is kept.
    val acceptedLocPayloads: List<LocationPlaintext> = validPayloads
        .filterIsInstance<MessagePlaintext.Location>()
        .map { pt ->
            LocationPlaintext(
                lat = pt.lat,
                lng = pt.lng,
                acc = pt.acc,
                ts = clampTs(now + 600L, now, pt.ts),
                stationary = pt.stationary,
            )
        }

    // Capture the freshest stopped-sharing timestamp of this batch, clamped.
    val stoppedSignalTs: Long? = validPayloads
        .filterIsInstance<MessagePlaintext.StoppedSharing>()
        .maxOfOrNull { pt -> pt.ts }
        ?.let { ts -> clampTs(now + 600L, now, ts) }

    // The location with the largest ts, whatever its place in the batch.
    val newest = acceptedLocPayloads.maxByOrNull { it.ts }

    // Display fields only advance for a location not older than the current
    // lastTs; a stored lastTs too far in the future is ignored.
    val prevTs = entry.lastTs?.takeIf { it <= now + 600L } ?: 0L

    // Drop the outbox entries the core cancelled.
    for (effect in coreResult.effects) {
        if (effect is ProtocolCore.Effect.CancelPut) {
            // The outbox rows are deleted right away through scope, before the returned action is
            // applied.
            scope.deleteOutbox(friendId, effect.mailbox)
        }
    }

    // Compute new passive-signal timestamps. With neither a location nor a
    // stopped signal in this batch the stored values stay; otherwise the
    // newer of the two decides.
    val durableTs = newest?.ts ?: Long.MIN_VALUE
    // MIN_VALUE makes a missing side lose the comparison. On a tie the location wins, because the
    // test below is a strict >.
    val stoppedTs = stoppedSignalTs ?: Long.MIN_VALUE
    val newStoppedAt: Long?
    val newStationary: Long?
    if (newest == null && stoppedSignalTs == null) {
        newStoppedAt = entry.stoppedAtTs
        newStationary = entry.stationarySinceTs
    } else if (stoppedTs > durableTs) {
        newStoppedAt = stoppedSignalTs
        newStationary = null
    } else {
        newStoppedAt = null
        // An existing stationary start is kept, so repeated stationary fixes don't reset the
        // since-time.
        newStationary = if (newest!!.stationary) {
            entry.stationarySinceTs ?: newest.ts
        } else {
            null
        }
    }

    // Confirmation is sticky and uses the raw report flag, without requiring the session to
    // advance.
    val newConfirmed = entry.isConfirmed || report.anyAuthenticated
    // lastRecvTs only moves when the batch counted as received by the rule above.
    val confirmedTs = if (anyAuthenticated) currentTimeSeconds() else entry.lastRecvTs

    val updatedEntry = entry.copy(
        session = newSession,
        // Display fields only advance when this batch carried a location
        // not older than the current display lastTs. Stale-only batches
        // never overwrite displayed position.
        lastLat = if (newest != null && newest.ts >= prevTs) {
            newest.lat
        } else {
            entry.lastLat
        },
        lastLng = if (newest != null && newest.ts >= prevTs) {
            newest.lng
        } else {
            entry.lastLng
        },
        lastTs = if (newest != null && newest.ts >= prevTs) newest.ts else entry.lastTs,
        lastRecvTs = confirmedTs,
        isConfirmed = newConfirmed,
        lastPollTs = currentTimeSeconds(),
        stationarySinceTs = newStationary,
        stoppedAtTs = newStoppedAt,
    )

    val ackIds = coreResult.effects
        .filterIsInstance<ProtocolCore.Effect.Ack>()
        .flatMap { it.ids }

    // anyPayload comes from ack ids, not from delivered plaintexts. cancelledMailbox keeps only
    // the last RetireToken.
    val pollResult = E2eeManager.PollBatchResult(
        validPayloads = acceptedLocPayloads,
        anySuccess = report.anySuccess,
        anySilentDrops = report.silentDrops > 0,
        ackIds = ackIds,
        anyReplay = report.anyReplay,
        failCount = report.failCount,
        stateAdvanced = report.stateAdvanced,
        dhRatchet = report.dhRatchet,
        anyPayload = ackIds.isNotEmpty(),
        cancelledMailbox = coreResult
            .effects
            .filterIsInstance<ProtocolCore.Effect.RetireToken>()
            .lastOrNull()
            ?.mailbox,
    )

    return PersistenceAction.Update(updatedEntry) to pollResult
}
