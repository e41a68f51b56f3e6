/*
 * Groups send thresholds into one immutable value; callers override any default by named argument
 * or copy.
 */
package app.location

/**
 * Default heartbeatIntervalMs is 5 * 60_000 = 300_000 ms, and retryDelaysMs holds two delays,
 * 5_000 and 20_000 ms.
 */
data class SendPolicy(
        val minIntervalMs: Long = 30_000L,
        val heartbeatIntervalMs: Long = 5 * 60_000L,
        val heartbeatSlopMs: Long = 30_000L,
        val minDistanceMeters: Double = 100.0,
        val maxAccuracyMeters: Double = 100.0,
        val retryDelaysMs: List<Long> = listOf(5_000L, 20_000L),
)
