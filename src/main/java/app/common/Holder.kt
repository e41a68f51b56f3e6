package app.common

/** A reference that is read through [value] when it is used, not when it is handed on. */
class Holder<T>(var value: T)
