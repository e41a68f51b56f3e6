/*
 * Serves as a DisposableEffect body chosen by instance. Instance 0 returns a disposer built around
 * the listener state. Any other value registers a receiver for the location-providers-changed
 * broadcast, built with that state. It then returns a disposer that holds the receiver.
 */
package app.location

import android.content.Context
import android.content.IntentFilter
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

internal class ProviderChangeEffect(
    private val context: Context,
    private val listener: MutableState<Boolean>,
    private val instance: Int,
) : (DisposableEffectScope) -> Any {
    override fun invoke(dis: DisposableEffectScope): Any =
        when (instance) {
            0 -> EffectDisposer(8, context, listener)
            else -> {
                val receiver = ProviderChangeReceiver(context, listener)
                ContextHelpers.registerReceiver(
                    context,
                    receiver,
                    IntentFilter("android.location.PROVIDERS_CHANGED"),
                )
                EffectDisposer(9, context, receiver)
            }
        }
}
