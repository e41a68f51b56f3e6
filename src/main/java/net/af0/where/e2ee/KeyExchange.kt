/*
 * Runs the two-message pairing handshake and turns it into the first double-ratchet state on each
 * side. Alice's QR call returns her private key, which she must keep until Bob's init arrives.
 * Bob's call answers the QR with an init message and builds his session. Alice's init call checks
 * Bob's key confirmation and builds her session. Both sides feed the same X25519 output and the
 * transcript (Alice's key, then Bob's) into HKDF. So they derive matching confirmation, name and
 * initial keys, and the shared secret is zeroized on every exit.
 */
package net.af0.where.e2ee

/**
 * QR-based X25519 key exchange. Alice shows a QR with her invite key; Bob answers with his key, a
 * key confirmation and his name sealed under a key only the two can derive. Bob's invite key is his
 * first ratchet key, so Alice's ProcessInit acts as her first receiving DH ratchet step.
 */
object KeyExchange {

    /**
     * The fresh pair is the invite key: its public half goes into the QR, and the private half is
     * only returned to the caller.
     */
    fun aliceCreateQrPayload(suggestedName: String, nowSeconds: Long, rng: Rng): Pair<QrPayload, DhPrivateKey> {
        val pair = rng.x25519KeyPair()
        val qr = QrPayload(
            protocolVersion = ProtocolConstantsKt.PROTOCOL_VERSION,
            ekPub = InvitePublicKey(pair.pub),
            suggestedName = suggestedName,
            discoverySecret = DiscoverySecret.random(rng),
            expiresAt = nowSeconds + ProtocolConstantsKt.INVITE_LIFETIME_SECONDS,
        )
        return qr to DhPrivateKey(pair.priv)
    }

    /** Throws [InviteExpiredException] past the invite's expiry plus grace. */
    fun bobProcessQr(qr: QrPayload, suggestedName: String, nowSeconds: Long, rng: Rng): Pair<KeyExchangeInitMessage, SessionState> {
        // Expiry is checked before the version, so an invite that is both expired and of an
        // unsupported version reports expiry.
        if (qr.isExpired(nowSeconds)) throw InviteExpiredException()
        requireVersion(qr.protocolVersion)
        val pair = rng.x25519KeyPair()
        val bobPriv = DhPrivateKey(pair.priv)
        val bobPub = DhPublicKey(pair.pub)
        val alicePub = qr.ekPub.toDhPublicKey()
        val ss = bobPriv.dh(alicePub)
        try {
            requireNonZeroSharedSecret(ss)
            val init = KeyExchangeInitMessage(
                ProtocolConstantsKt.PROTOCOL_VERSION,
                bobPub.toByteArray(),
                keyConfirmation(ss, alicePub, bobPub),
                sealRandomNonce(nameKey(ss, alicePub, bobPub), suggestedName.encodeToByteArray(), transcript(alicePub, bobPub), rng),
            )
            val (r0, hka, nhkb) = initialKeys(ss, alicePub, bobPub)
            // Bob's sending step uses the same key pair that produced ss, so ratchetStep
            // recomputes this same DH output. Alice's step on (alicePriv, bobPub) therefore yields
            // the same root, chain and header key.
            val step = ratchetStep(r0, bobPriv, alicePub)
            val parties = Parties.of(false, alicePub.fingerprint(), bobPub.fingerprint())
            // Both tokens come from the seed of the new root. Alice derives hers from the same
            // seed, and the two sides differ here only in the isAlice flag given to Parties.of.
            val sendToken = parties.sendToken(tokenSeed(step.newRootKey))
            val session = SessionState(
                aliceFp = alicePub.fingerprint(),
                bobFp = bobPub.fingerprint(),
                aliceEkPub = alicePub,
                bobEkPub = bobPub,
                isAlice = false,
                rootKey = step.newRootKey,
                dhPriv = bobPriv,
                dhPub = bobPub,
                remoteDhPub = alicePub,
                sendChainKey = step.newChainKey,
                recvChainKey = null,
                sendHeaderKey = hka,
                nextSendHeaderKey = step.newHeaderKey,
                recvHeaderKey = null,
                nextRecvHeaderKey = nhkb,
                sendToken = sendToken,
                prevSendToken = sendToken,
                recvToken = parties.recvToken(tokenSeed(step.newRootKey)),
            )
            return init to session
        } finally {
            // Runs on success and on any throw, including the zero-secret check.
            ss.zeroize()
        }
    }

    /** Throws [AuthenticationException] when the key confirmation does not match. */
    fun aliceProcessInit(init: KeyExchangeInitMessage, alicePriv: DhPrivateKey, alicePub: DhPublicKey, rng: Rng): SessionState {
        requireVersion(init.protocolVersion)
        val bobPub = DhPublicKey.fromWire(init.ekPub)
        val ss = alicePriv.dh(bobPub)
        try {
            requireNonZeroSharedSecret(ss)
            // Compared in constant time; a wrong or forged init throws before any session state is
            // built.
            if (!constantTimeEquals(keyConfirmation(ss, alicePub, bobPub), init.keyConfirmation)) {
                throw AuthenticationException("key confirmation mismatch")
            }
            val (r0, hka, nhkb) = initialKeys(ss, alicePub, bobPub)
            // Alice's receiving step: step.newChainKey equals Bob's send chain, hka opens his
            // first headers, and nhkb becomes her next send header key.
            val step = ratchetStep(r0, alicePriv, bobPub)
            val parties = Parties.of(true, alicePub.fingerprint(), bobPub.fingerprint())
            val sendToken = parties.sendToken(tokenSeed(step.newRootKey))
            // Alice has received Bob's first ratchet key; her own first send step follows at once.
            return SessionState(
                aliceFp = alicePub.fingerprint(),
                bobFp = bobPub.fingerprint(),
                aliceEkPub = alicePub,
                bobEkPub = bobPub,
                isAlice = true,
                rootKey = step.newRootKey,
                dhPriv = alicePriv,
                dhPub = alicePub,
                remoteDhPub = bobPub,
                sendChainKey = null,
                recvChainKey = step.newChainKey,
                sendHeaderKey = null,
                nextSendHeaderKey = nhkb,
                recvHeaderKey = hka,
                nextRecvHeaderKey = step.newHeaderKey,
                sendToken = sendToken,
                prevSendToken = sendToken,
                recvToken = parties.recvToken(tokenSeed(step.newRootKey)),
            ).sendStep(rng)
        } finally {
            ss.zeroize()
        }
    }

    /** An all-zero X25519 output means a low-order public key. */
    fun requireNonZeroSharedSecret(ss: SharedSecret) {
        // Public so that ratchetStep applies the same check to every later DH output.
        if (ss.bytes.all { it == 0.toByte() }) throw AuthenticationException("all-zero shared secret")
    }

    /**
     * Opens Bob's sealed name with the name key and transcript he sealed it under, so it needs the
     * shared secret of that exact key pair.
     */
    fun decryptSuggestedName(ss: SharedSecret, alicePub: DhPublicKey, bobPub: DhPublicKey, encryptedName: ByteArray): String =
        openRandomNonce(nameKey(ss, alicePub, bobPub), encryptedName, transcript(alicePub, bobPub))
            .decodeToString()
            .replaceLoneSurrogates()

    private fun requireVersion(v: Int) {
        // Accepts 1 through SUPPORTED_MAX_VERSION inclusive; 0 and negative versions are rejected.
        if (v < 1 || v > ProtocolConstantsKt.SUPPORTED_MAX_VERSION) throw ProtocolVersionException("unsupported protocol version $v")
    }

    /**
     * Always Alice's key then Bob's, whichever side computes it, so the HKDF inputs match on both
     * sides.
     */
    private fun transcript(alicePub: DhPublicKey, bobPub: DhPublicKey) = alicePub.bytes + bobPub.bytes

    private fun keyConfirmation(ss: SharedSecret, alicePub: DhPublicKey, bobPub: DhPublicKey) =
        hkdf(Label.KEY_CONFIRMATION, ss.bytes, transcript(alicePub, bobPub), KEY_SIZE)

    private fun nameKey(ss: SharedSecret, alicePub: DhPublicKey, bobPub: DhPublicKey) =
        NameKey(hkdf(Label.NAME, ss.bytes, transcript(alicePub, bobPub), KEY_SIZE))

    /** The initial root key and the header keys of Bob's and Alice's first send chains. */
    private fun initialKeys(ss: SharedSecret, alicePub: DhPublicKey, bobPub: DhPublicKey): Triple<RootKey, HeaderKey, HeaderKey> {
        val out = hkdf(Label.KEY_EXCHANGE, ss.bytes, transcript(alicePub, bobPub), 3 * KEY_SIZE)
        // The 96 bytes are cut at fixed offsets 0, 32 and 64 into three 32-byte keys.
        return Triple(RootKey(out.copyOfRange(0, 32)), HeaderKey(out.copyOfRange(32, 64)), HeaderKey(out.copyOfRange(64, 96)))
    }
}
