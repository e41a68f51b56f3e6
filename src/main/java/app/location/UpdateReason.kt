package app.location

/** Why LocationPublisher sent. */
enum class UpdateReason { FORCED, HEARTBEAT, LOCATION }

/** Why the service records a send or asks for a fix. */
enum class LocationUpdateReason { HEARTBEAT, LOCATION_UPDATE, TIMER, NETWORK }
