/*
 * Collects a snapshotFlow built on StateReader(0, source) until cancelled, passing each value to a
 * kind-0 StateCollector that animates or snaps handler, launching animations in scope.
 */
package app.sync

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope

class ObserveSharingJob(
    val source: State<Offset>,
    val handler: Animatable<Offset, AnimationVector2D>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        snapshotFlow(StateReader(0, source)).collect(StateCollector(0, handler, scope))
    }
}
