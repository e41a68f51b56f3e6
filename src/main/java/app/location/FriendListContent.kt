/*
 * Builds the friends part of a lazy list. When there are friends, it adds a header item and then
 * one row per friend, keyed by id. When there are neither friends nor invites, it adds one
 * FriendsSection item. Separately, it adds a HeadersSection item while a friend is selected and
 * headers is not empty. The class is a function of LazyListScope, so it can be passed as
 * LazyColumn content. It forwards its callbacks and state holders unchanged to FriendEntryRow,
 * except countState, which goes only to HeadersSection.
 */
package app.location

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import net.af0.where.e2ee.FriendEntry
import net.af0.where.model.UserLocation

/**
 * Content of the friends LazyColumn: a header plus one row per friend,
 * an empty-state item when there are neither friends nor invites, and
 * the headers section while a friend is selected.
 */
class FriendListContent(
    val friends: List<FriendEntry>,
    val invites: List<*>,
    val headers: List<*>,
    val onFriendClick: (FriendEntry) -> Unit,
    val onBack: () -> Unit,
    val selectedId: MutableState<String?>,
    val pausedIds: Set<String>,
    val onToggle: (FriendEntry) -> Unit,
    val friendLocations: Map<String, UserLocation>,
    val itemContent: Function2<*, *, *>,
    val expiries: Map<String, Long?>,
    val locationState: MutableState<*>,
    val selectedState: MutableState<*>,
    val expandedState: MutableState<*>,
    val countState: MutableState<*>,
) : (LazyListScope) -> Unit {
    override fun invoke(output: LazyListScope) = output.let { slot ->
        with(slot) {
            if (friends.isNotEmpty()) {
                // Kind 0 renders the friends title with the count of friends.
                item { FriendsSectionLambda(friends, 0)() }
                // Keying rows by id keeps each row's state with its friend when the list changes;
                // ids must be unique, because LazyColumn rejects duplicate keys.
                items(friends, key = { it.id }) { friend ->
                    FriendEntryRow(
                        entry = friend,
                        onFriendClick = onFriendClick,
                        onBack = onBack,
                        selectedId = selectedId,
                        pausedIds = pausedIds,
                        onToggle = onToggle,
                        friendLocations = friendLocations,
                        itemContent = itemContent,
                        expiries = expiries,
                        locationState = locationState,
                        selectedState = selectedState,
                        expandedState = expandedState,
                    )
                }
            } else {
                // With no friends but pending invites, this branch adds nothing.
                if (invites.isEmpty()) {
                    item { FriendsSection() }
                }
            }
            // This check does not depend on the friends branch; for example, empty friends,
            // non-empty invites, non-empty headers and a selected id give just the headers item.
            if (headers.isNotEmpty() && selectedId.value != null) {
                item { HeadersSection(headers, countState) }
            }
        }
    }
}
