package app.location

import kotlinx.coroutines.CoroutineScope

/** Collects the component's status flow for the view model. */
class ConnectionCollector(
    val owner: LocationViewModel,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val session = owner.appComponent as SessionImpl
        // Suspends for as long as the status flow emits, passing each value to refreshConnection.
        session.statusFlow.collect { value ->
            owner.refreshConnection(value)
        }
    }
}
