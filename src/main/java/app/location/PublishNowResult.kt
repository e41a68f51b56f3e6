package app.location

/** What LocationPublisher.publishNowForTesting saw. */
sealed class PublishNowResult {
    object Succeeded : PublishNowResult()
    object Failed : PublishNowResult()
    object NotScheduled : PublishNowResult()
    object Unavailable : PublishNowResult()
    data class Scheduled(val delayMs: Long) : PublishNowResult()
}
