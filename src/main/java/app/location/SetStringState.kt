/*
 * Callback that writes the given string into a Compose state; every kind value, including unknown
 * ones, takes the same assignment, so kind never changes the effect.
 */
package app.location

import androidx.compose.runtime.MutableState

class SetStringState(
    private val state: MutableState<String>,
    private val kind: Int
) : Function1<String, Unit> {

    override fun invoke(value: String) = when (kind) {
        0 -> {
            state.value = value
            Unit
        }
        1 -> {
            state.value = value
            Unit
        }
        2 -> {
            state.value = value
            Unit
        }
        3 -> {
            state.value = value
            Unit
        }
        else -> {
            state.value = value
            Unit
        }
    }
}
