/*
 * Routes each emitted value to one of seven behaviours chosen by kind: offset animation, ripple
 * handling for two ripple implementations, event dispatch, a one-time sharing start, focus
 * tracking and location sending. Every branch casts target, scope and value without checks, so
 * callers must pair kind with matching types. The collector keeps no state of its own; all of it
 * lives in target or scope.
 */
package app.sync

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.material.ripple.AndroidRippleIndicationInstance
import androidx.compose.material.ripple.RippleNode
import androidx.compose.material.ripple.StateLayer
import androidx.compose.material.ripple.createAndAttachRippleContainerIfNeeded
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.isSpecified
import androidx.compose.ui.node.invalidateDraw
import app.location.DefaultLocationSource
import app.location.LocationPublisher
import app.location.SendDeferredLocation
import events.Event
import events.EventHandler
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.launch
import net.af0.where.LocationService
import support.EventReceiver

/** Flow collector whose handling of each value is selected by [kind]. */
class StateCollector(
    val kind: Int,
    val target: Any?,
    val scope: Any?,
) : FlowCollector<Any?> {
    /**
     * Emits SharingCommand.START to the collector in scope the first time a positive count
     * arrives; the BooleanRef in target records this, so counts 0, 2, 1 emit START once, on 2.
     */
    suspend fun startCollect(count: Int) {
        if (count > 0) {
            val started = target as Ref.BooleanRef
            if (!started.element) {
                started.element = true
                (scope as FlowCollector<SharingCommand>).emit(SharingCommand.START)
            }
        }
    }

    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val targetValue = value as Offset
                val animatable = target as Animatable<Offset, AnimationVector2D>
                // Only a change of the vertical position is animated; everything else snaps.
                if (animatable.value.isSpecified && targetValue.isSpecified && animatable.value.y != targetValue.y) {
                    (scope as CoroutineScope).launch(block = AnimateToOffset(animatable, targetValue, null))
                } else {
                    // Reached when either offset is unspecified or only x changed; from (10, 5) to
                    // (40, 5) the value jumps without animation.
                    animatable.snapTo(targetValue)
                }
            }
            1 -> {
                val interaction = value as Interaction
                val instance = target as AndroidRippleIndicationInstance
                when (interaction) {
                    is PressInteraction.Press -> {
                        // The container is created and attached on the first press and cached on
                        // the instance, so later presses reuse it.
                        val container =
                            instance.rippleContainer
                                ?: createAndAttachRippleContainerIfNeeded(instance.view).also { instance.rippleContainer = it }!!
                        val hostView = container.getRippleHostView(instance)
                        hostView.addRipple(
                            interaction,
                            instance.bounded,
                            instance.rippleSize,
                            instance.rippleRadius,
                            instance.color.value,
                            instance.rippleAlpha.value.pressedAlpha,
                            instance.onInvalidateRipple,
                        )
                        // Remembered so that a later Release or Cancel removes the ripple from
                        // this same host view.
                        instance.rippleHostView = hostView
                    }

                    is PressInteraction.Release -> {
                        // A Release or Cancel with no host view yet, as before any Press, does
                        // nothing.
                        instance.rippleHostView?.removeRipple()
                    }

                    is PressInteraction.Cancel -> {
                        instance.rippleHostView?.removeRipple()
                    }

                    else -> {
                        // Non-press interactions such as hover or focus go to the state layer,
                        // which receives scope for any coroutines it starts.
                        instance.stateLayer.handleInteraction(interaction, scope as CoroutineScope)
                    }
                }
            }
            2 -> {
                val interaction = value as Interaction
                val node = target as RippleNode
                if (interaction is PressInteraction) {
                    // Presses arriving before the node has a valid size are queued in
                    // pendingInteractions rather than dropped.
                    if (node.hasValidSize) {
                        node.handlePressInteraction(interaction)
                    } else {
                        node.pendingInteractions.add(interaction)
                    }
                } else {
                    // The state layer is created lazily on the first non-press interaction, and
                    // draw is invalidated so it gets drawn.
                    val stateLayer: StateLayer =
                        node.stateLayer ?: StateLayer(node.bounded, node.rippleAlpha).also {
                            node.invalidateDraw()
                            node.stateLayer = it
                        }
                    stateLayer.handleInteraction(interaction, scope as CoroutineScope)
                }
            }
            3 -> {
                (target as EventHandler).handle(scope as EventReceiver, value as Event)
            }
            4 -> {
                // Any Number is accepted and truncated by toInt, so 1.7 counts as 1 and 0.4 as 0,
                // which starts nothing.
                startCollect((value as Number).toInt())
            }
            5 -> {
                val interaction = value as Interaction
                val interactions = target as ArrayList<Interaction>
                // Focus adds the interaction and Unfocus removes the Focus it names; scope's flag
                // stays true while any focus remains, so Focus A, Focus B, Unfocus A leaves it
                // true.
                if (interaction is FocusInteraction.Focus) {
                    interactions.add(interaction)
                } else if (interaction is FocusInteraction.Unfocus) {
                    interactions.remove(interaction.focus)
                }
                (scope as MutableState<Boolean>).value = interactions.isNotEmpty()
            }
            else -> {
                // A null location skips everything below, including draining friend ids and
                // refreshing the source.
                val location = value as Pair<Double, Double>?
                if (location == null) return
                val service = target as LocationService
                // sendLocation needs both sharing enabled and shouldSendLocation; publishing below
                // needs only sharing.
                if (service.userStore.isSharingLocation.value && service.shouldSendLocation()) {
                    service.sendLocation(location.first, location.second, false)
                }
                if (service.userStore.isSharingLocation.value) {
                    LocationPublisher.updateLocation(service.publisherContext(), location.first, location.second)
                }
                // Drain the queued friend ids and send each one the current location.
                while (true) {
                    // Checked before each dequeue, so once it turns false the remaining ids stay
                    // queued for a later location.
                    if (!service.canSendToFriends()) {
                        break
                    }
                    // tryReceive never suspends; an empty queue ends the loop.
                    val friendId = service.pendingFriendIds.tryReceive().getOrNull() ?: break
                    val sharingStamp = service.locationClient.sharingStamp()
                    // Paused friends are still dequeued, so their ids are dropped rather than
                    // retried.
                    if (!service.userStore.effectivelyPausedIds().contains(friendId)) {
                        (scope as CoroutineScope).launch(
                            block = SendDeferredLocation(service, friendId, location, sharingStamp, null),
                        )
                    }
                }
                // Refresh the location source at most once every 30 seconds.
                val now = LocationService.clock()
                // With lastSourceRefresh at 10000, a clock of 39999 does nothing, while 40000
                // refreshes the source and moves the mark to 40000.
                if (now - service.lastSourceRefresh >= 30000L) {
                    service.lastSourceRefresh = now
                    (service.locationSource as DefaultLocationSource).refresh()
                }
            }
        }
    }
}
