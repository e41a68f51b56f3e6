package app.location

internal class ShareStateResetter(
    private val viewModel: LocationPublisher,
) {
    suspend fun run() {
        // publishEligible is reset however publishLoop ends, including by exception.
        try {
            viewModel.publishLoop()
        } finally {
            viewModel.publishEligible.value = false
        }
    }
}
