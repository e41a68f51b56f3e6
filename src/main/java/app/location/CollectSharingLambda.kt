package app.location

import D3.g_2
import h4.S_2

/**
 * Collects the view model's `sharingEvents` with a [KeyExchangeInitHandler]; the collection never returns.
 */
class CollectSharingLambda(private val viewModel: SharingViewModel) {
    suspend fun run(): Nothing {
        val handler = viewModel.sharingEvents.f as S_2
        handler.a(KeyExchangeInitHandler(viewModel))
        // This is reached only if a() returns, since run() is declared to return Nothing.
        throw g_2()
    }
}
