/*
 * Builds the friends bottom sheet, a per-friend options menu and a dialog listing bundled
 * open-source libraries. FriendsSheet holds all transient UI state: which friend is being removed
 * or renamed, which pending invite is expanded, whether the invite options or licenses are
 * showing, and a ticking clock. It hands every user action back to its caller through callbacks
 * rather than changing the lists itself. FriendMenu closes itself and reports the choice upward,
 * and the sheet turns rename and remove into confirmation dialogs composed after the sheet.
 * LicensesDialog renders the fixed licenses list.
 */
package app.location

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import net.af0.where.e2ee.FriendEntry

val licenses = listOf(
    License("libsodium", "Copyright (c) 2013-2024 Frank Denis", "ISC"),
    License("multiplatform-crypto-libsodium-bindings", "Copyright (c) 2020 Ugljesa Jovanovic", "Apache-2.0"),
    License("Ktor", "Copyright (c) JetBrains s.r.o.", "Apache-2.0"),
    License("Kotlin Coroutines / Serialization", "Copyright (c) JetBrains s.r.o.", "Apache-2.0"),
    License("ZXing", "Copyright (c) 2007 Sean Owen", "Apache-2.0"),
    License("SQLDelight", "Copyright (c) 2016 Square, Inc.", "Apache-2.0"),
    License("MOKO Resources", "Copyright (c) 2019 IceRock Development", "Apache-2.0"),
    License("MapLibre Native", "Copyright (c) 2021-2024 MapLibre Contributors", "BSD-2-Clause"),
    License("Accompanist", "Copyright (c) 2020 The Android Open Source Project", "Apache-2.0"),
)

/**
 * Modal dialog holding a scrollable column of license cards. Both the Back button and tapping
 * outside call onBack, so it closes only when the caller clears its own flag.
 */
@Composable
fun LicensesDialog(onBack: () -> Unit) {
    AlertDialog(
        onDismissRequest = onBack,
        confirmButton = {
            TextButton(onClick = onBack) { Text("Back") }
        },
        title = { Text("Open Source Licenses") },
        text = {
            LazyColumn(Modifier.fillMaxWidth()) {
                // A LazyColumn inside the dialog's text slot lets a longer list scroll instead of
                // stretching the dialog.
                items(licenses) { lib ->
                    Card(Modifier.fillMaxWidth(), elevation = CardDefaults.cardElevation(1.dp)) {
                        Column(Modifier.padding(16.dp)) {
                            Text(lib.name, style = MaterialTheme.typography.titleSmall)
                            Spacer(Modifier.height(4.dp))
                            Text(lib.copyright, style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant)
                            Text(lib.license, style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.primary)
                        }
                    }
                }
            }
        },
    )
}

/**
 * Overflow button plus dropdown for one friend. The open flag lives here, so each row has its own
 * menu. Every item closes the menu before calling out, so the menu is already shut when the caller
 * opens a dialog.
 */
@Composable
fun FriendMenu(
    friend: FriendEntry,
    isPaused: Boolean,
    isSharing: Boolean,
    onRename: () -> Unit,
    onRemove: () -> Unit,
    onTogglePause: (Boolean) -> Unit,
) {
    // remember keeps the flag across recompositions of this row, and it resets only if the row
    // leaves composition.
    var expanded by remember { mutableStateOf(false) }
    IconButton(onClick = { expanded = true }) {
        Icon(Icons.Default.MoreVert, contentDescription = "Friend options")
    }
    DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
        // Both the label and the requested value come from isPaused: when paused it offers "Resume
        // sharing" and passes false, otherwise it passes true. The item is disabled unless
        // isSharing, so a friend without a live location entry cannot be paused or resumed.
        DropdownMenuItem(
            text = { Text(if (isPaused) "Resume sharing" else "Pause sharing") },
            onClick = {
                expanded = false
                onTogglePause(!isPaused)
            },
            enabled = isSharing,
        )
        DropdownMenuItem(
            text = { Text("Rename") },
            onClick = {
                expanded = false
                onRename()
            },
        )
        DropdownMenuItem(
            text = { Text("Remove") },
            onClick = {
                expanded = false
                onRemove()
            },
        )
    }
}

/**
 * Bottom sheet listing friends, invitations and an add-friend control. The lists are read-only
 * here, so the sheet shows only what it is given and sends every change out through a callback.
 * Nullable callbacks switch features off: a null onFriendClick makes rows inert, and a null
 * onRespondToInvite hides Accept and Decline.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FriendsSheet(
    friends: List<FriendEntry>,
    incomingInvites: List<String>?,
    pendingInvites: List<String>,
    displayName: String,
    onDisplayNameChange: (String) -> Unit,
    pausedFriendIds: Set<String>,
    friendLastPing: Map<String, Long>,
    friendsMap: Map<String, FriendEntry>?,
    onRespondToInvite: ((String, Boolean) -> Unit)?,
    onTogglePause: (String) -> Unit,
    onCreateInvite: () -> Unit,
    onCancelInvite: (String) -> Unit,
    onScanQr: () -> Unit,
    onRename: (String, String) -> Unit,
    onRemove: (String) -> Unit,
    onDismiss: () -> Unit,
    onFriendClick: ((String) -> Unit)?,
) {
    // Non-null while the confirm-removal dialog is open. Holding the whole entry lets the dialog
    // show the name and pass on the id.
    var friendToRemove by remember { mutableStateOf<FriendEntry?>(null) }
    var friendToRename by remember { mutableStateOf<FriendEntry?>(null) }
    // The pending invite whose hint line is expanded. Because it is a single value, at most one
    // invite is open at a time.
    var shownInvite by remember { mutableStateOf<String?>(null) }
    var showInviteOptions by remember { mutableStateOf(false) }
    var showLicenses by remember { mutableStateOf(false) }
    // Current time in seconds, used for the "last ping" labels.
    var now by remember { mutableStateOf(System.currentTimeMillis() / 1000) }

    // Restarts whenever a new friendsMap value arrives. While it is non-null and non-empty, it
    // refreshes now once a second so the ping labels count up. When it is null or empty, the loop
    // never runs and now keeps its last value, so the labels stop advancing.
    LaunchedEffect(friendsMap) {
        // friendsMap is a captured value, not state, so this check gives the same answer on every
        // pass. The loop ends only when the effect is cancelled, either by a new friendsMap or by
        // leaving composition.
        while (!friendsMap.isNullOrEmpty()) {
            now = System.currentTimeMillis() / 1000
            delay(1_000)
        }
    }

    // All sheet content sits in one LazyColumn, so the headers, rows and add-friend controls
    // scroll together.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        LazyColumn(Modifier.fillMaxWidth().padding(horizontal = 24.dp)) {
            item {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("Friends", style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
                    // Only sets a flag; LicensesDialog is composed after the sheet, further down.
                    TextButton(onClick = { showLicenses = true }) { Text("Licenses") }
                }
            }
            items(friends) { friend ->
                val lastPing = friendLastPing[friend.id]
                // A tap reports the friend id and then closes the sheet, in that order. With
                // onFriendClick null the row is not clickable at all.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable(enabled = onFriendClick != null) {
                            onFriendClick?.invoke(friend.id)
                            onDismiss()
                        }
                        .padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(friend.name, style = MaterialTheme.typography.bodyLarge)
                        if (lastPing != null) {
                            // Elapsed time is now minus the stored ping, both in seconds: with now
                            // at 1000 and lastPing at 970 it reads "Last ping 30s ago". Friends
                            // absent from friendLastPing get no line.
                            Text("Last ping ${now - lastPing}s ago", style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                    // Pausing is enabled only if friendsMap is non-null and contains the friend's
                    // id. The Boolean FriendMenu supplies is not used, and onTogglePause receives
                    // only the id. Rename and remove just set state that opens the dialogs below.
                    FriendMenu(
                        friend = friend,
                        isPaused = friend.id in pausedFriendIds,
                        isSharing = friendsMap?.containsKey(friend.id) == true,
                        onRename = { friendToRename = friend },
                        onRemove = { friendToRemove = friend },
                        onTogglePause = { onTogglePause(friend.id) },
                    )
                }
            }
            // The section, header included, appears only for a non-null, non-empty list.
            if (!incomingInvites.isNullOrEmpty()) {
                item {
                    Spacer(Modifier.height(12.dp))
                    Text("Invitations", style = MaterialTheme.typography.titleSmall)
                }
                items(incomingInvites) { invite ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text(invite, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
                        // Without a response callback, invites are listed but cannot be answered.
                        if (onRespondToInvite != null) {
                            TextButton(onClick = { onRespondToInvite(invite, true) }) { Text("Accept") }
                            TextButton(onClick = { onRespondToInvite(invite, false) }) { Text("Decline") }
                        }
                    }
                }
            }
            if (pendingInvites.isNotEmpty()) {
                item {
                    Spacer(Modifier.height(12.dp))
                    Text("Pending invites", style = MaterialTheme.typography.titleSmall)
                }
                // Tapping toggles the hint: tapping invite A shows its hint, tapping B moves the
                // hint to B, and tapping B again hides it.
                items(pendingInvites) { invite ->
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .clickable { shownInvite = if (shownInvite == invite) null else invite }
                            .padding(vertical = 8.dp),
                    ) {
                        Text(invite, style = MaterialTheme.typography.bodyMedium)
                        if (shownInvite == invite) {
                            Text("Waiting for your friend to accept", style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                }
            }
            item {
                Spacer(Modifier.height(12.dp))
                // Toggles the two invite choices. Picking either one hides them again before
                // calling out.
                OutlinedButton(onClick = { showInviteOptions = !showInviteOptions }, modifier = Modifier.fillMaxWidth()) {
                    Text("Add friend")
                }
                if (showInviteOptions) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        TextButton(onClick = {
                            showInviteOptions = false
                            onCreateInvite()
                        }) { Text("Create invite") }
                        TextButton(onClick = {
                            showInviteOptions = false
                            onScanQr()
                        }) { Text("Scan QR code") }
                    }
                }
                Spacer(Modifier.height(24.dp))
            }
        }
    }

    // The dialogs are composed after the sheet and driven only by the state flags, so they open
    // over it without closing it.
    if (showLicenses) {
        LicensesDialog(onBack = { showLicenses = false })
    }

    // Confirm calls onRemove with the id and then clears the state. Cancel and outside taps only
    // clear it, so nothing is removed.
    friendToRemove?.let { friend ->
        AlertDialog(
            onDismissRequest = { friendToRemove = null },
            confirmButton = {
                TextButton(onClick = {
                    onRemove(friend.id)
                    friendToRemove = null
                }) { Text("Remove") }
            },
            dismissButton = {
                TextButton(onClick = { friendToRemove = null }) { Text("Cancel") }
            },
            title = { Text("Remove friend?") },
            text = { Text("${friend.name} will no longer see your location.") },
        )
    }

    friendToRename?.let { friend ->
        var newName by remember { mutableStateOf(friend.name) }
        AlertDialog(
            onDismissRequest = { friendToRename = null },
            confirmButton = {
                TextButton(onClick = {
                    onRename(friend.id, newName)
                    friendToRename = null
                }) { Text("Save") }
            },
            dismissButton = {
                TextButton(onClick = { friendToRename = null }) { Text("Cancel") }
            },
            title = { Text("Rename friend") },
            text = {
                OutlinedTextField(value = newName, onValueChange = { newName = it }, singleLine = true)
            },
        )
    }
}
