package app.service

/** LocationService's companion: the wall clock, in milliseconds, that the publisher reads. */
open class LocationServiceCompanion {
    open fun now(): Long = System.currentTimeMillis()
}
