package net.af0.where.e2ee

/** A network request failed. */
open class NetworkException(message: String, cause: Throwable? = null) : WhereException(message, cause)
