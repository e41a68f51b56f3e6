package net.af0.where.e2ee

/** A location received from friend [friendId], as [LocationClient.pollFriend] returns it. */
data class FriendLocation(
    val friendId: String,
    val lat: Double,
    val lng: Double,
    val ts: Long,
)
