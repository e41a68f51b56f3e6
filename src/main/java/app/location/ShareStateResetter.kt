package app.location

internal class ShareStateResetter(
    private val publisher: LocationPublisher,
) {
    suspend fun run() {
        // publishEligible is reset however publishLoop ends, including by exception.
        try {
            publisher.publishLoop()
        } finally {
            publisher.publishEligible.value = false
        }
    }
}
