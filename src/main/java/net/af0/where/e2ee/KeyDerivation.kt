package net.af0.where.e2ee

/** The key derivation handed to [LocationClient]; the client calls none of it yet. */
class KeyDerivation
