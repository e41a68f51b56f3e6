package net.af0.where.e2ee

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.TripleSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import net.af0.where.AppStorage

/**
 * Unknown keys are ignored, so payloads with extra fields still decode.
 */
internal val json = Json {
    ignoreUnknownKeys = true
}

/**
 * The user's own settings, kept in [storage] so that they outlast the app: whether location is
 * shared, the friends it is paused for and until when sharing with a friend lasts, and the last
 * map camera.
 */
class UserStore(private val storage: AppStorage) {
    private val sharing = MutableStateFlow(storage.getString(SHARING) == "true")
    private val paused = MutableStateFlow(read(PAUSED, SetSerializer(String.serializer())) ?: emptySet())
    private val expiries = MutableStateFlow(read(EXPIRIES, MapSerializer(String.serializer(), Long.serializer())) ?: emptyMap())
    private val camera = MutableStateFlow(read(CAMERA, cameraSerializer))

    val isSharingLocation: StateFlow<Boolean> = sharing.asStateFlow()
    val pausedFriendIds: StateFlow<Set<String>> = paused.asStateFlow()

    /** Friend id to the epoch second at which sharing with that friend pauses. */
    val friendExpiresAt: StateFlow<Map<String, Long>> = expiries.asStateFlow()

    /** Latitude, longitude and zoom of the map when last seen; null before the first. */
    fun getLastMapCamera(): StateFlow<Triple<Double, Double, Float>?> = camera.asStateFlow()

    fun setSharing(enabled: Boolean) {
        sharing.value = enabled
        storage.putString(SHARING, enabled.toString())
    }

    fun setFriendPaused(friendId: String, isPaused: Boolean) =
        write(PAUSED, SetSerializer(String.serializer()), paused.updateAndGet { if (isPaused) it + friendId else it - friendId })

    fun removePausedFriend(friendId: String) = setFriendPaused(friendId, false)

    fun setFriendExpiry(friendId: String, expiresAt: Long?) =
        write(
            EXPIRIES,
            MapSerializer(String.serializer(), Long.serializer()),
            expiries.updateAndGet { if (expiresAt == null) it - friendId else it + (friendId to expiresAt) },
        )

    /** The paused friends, with those whose sharing expiry has passed. */
    fun effectivelyPausedIds(): Set<String> {
        val now = currentTimeSeconds()
        return paused.value + expiries.value.filterValues { it <= now }.keys
    }

    fun setLastMapCamera(lat: Double, lng: Double, zoom: Float) {
        camera.value = Triple(lat, lng, zoom)
        write(CAMERA, cameraSerializer, camera.value)
    }

    private fun <T> read(key: String, serializer: KSerializer<T>): T? =
        storage.getString(key)?.let { json.decodeFromString(serializer, it) }

    private fun <T> write(key: String, serializer: KSerializer<T>, value: T) {
        storage.putString(key, json.encodeToString(serializer, value))
    }

    private companion object {
        const val SHARING = "is_sharing_location"
        const val PAUSED = "paused_friend_ids"
        const val EXPIRIES = "friend_expires_at"
        const val CAMERA = "last_map_camera"
        val cameraSerializer = TripleSerializer(Double.serializer(), Double.serializer(), Float.serializer()).nullable
    }
}
