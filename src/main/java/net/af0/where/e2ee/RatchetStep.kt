/*
 * Holds the new root, chain and header keys from one ratchet step.
 */
package net.af0.where.e2ee

class RatchetStep(
    val newRootKey: RootKey,
    val newChainKey: ChainKey,
    val newHeaderKey: HeaderKey,
)
