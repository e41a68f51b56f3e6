/*
 * Declares an open base exception carrying a message and an optional cause.
 */
package net.af0.where.e2ee

open class WhereException(message: String, cause: Throwable? = null) : Exception(message, cause)
