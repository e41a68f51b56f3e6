/*
 * Holds two fixed retry delays in milliseconds and a starting index of zero.
 */
package app.location

object RetryConfig {
    private val retryDelaysMs = listOf(5000L, 20000L)
    val initialRetryIndex = 0
}
