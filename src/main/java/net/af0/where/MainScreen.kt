/*
 * Builds the main screen from the view model's state flows. Each flow is collected into Compose
 * state, so any emission recomposes the screen. FriendsScreen receives the values and the
 * view-model callbacks by position. The overlays after it come later in the same composition, so
 * they stack above it, and each one shows only while its value is set: a pending invite, a scanned
 * QR, a received key-exchange init, an alert, or loading. Only the selected friend id is kept
 * locally.
 */
package net.af0.where

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.location.FriendsScreen
import app.location.LocationViewModel
import invite.InviteQrDialog
import net.af0.where.e2ee.InviteState

/**
 * The main screen: FriendsScreen fed from [viewModel], and over it the invite QR sheet, the name
 * dialogs of a scanned invite and of a friend's key-exchange init, the alert and the loading
 * overlay.
 */
@Composable
fun MainScreen(
    viewModel: LocationViewModel,
    onStartScan: () -> Unit,
) {
    val userLocation by viewModel.userLocation.collectAsState()
    val accuracy by viewModel.accuracy.collectAsState()
    val friendLocations by viewModel.friendLocations.collectAsState()
    val friends by viewModel.friends.collectAsState()
    val pendingInvites by viewModel.pendingInvites.collectAsState()
    val inviteName by viewModel.inviteName.collectAsState()
    val pausedFriendIds by viewModel.pausedFriendIds.collectAsState()
    val friendLastPing by viewModel.friendLastPing.collectAsState()
    val sharingEnabled by viewModel.sharingEnabled.collectAsState()
    val connectionStatus by viewModel.connectionStatus.collectAsState()
    val inviteState by viewModel.inviteState.collectAsState()
    val pendingQr by viewModel.pendingQr.collectAsState()
    val pendingKeyExchange by viewModel.pendingKeyExchange.collectAsState()
    val pendingAlert by viewModel.pendingAlert.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    // Remembered, so it survives recomposition but not leaving the composition; FriendsScreen
    // changes it through the lambda passed below.
    var selectedUserId by remember { mutableStateOf<String?>(null) }

    // The arguments are positional and must follow FriendsScreen's parameter order; last-ping
    // times go in divided by 1000 (90_500 becomes 90), and friends go in a second time keyed by
    // id.
    FriendsScreen(
        userLocation,
        accuracy,
        friendLocations,
        friends,
        null,
        pendingInvites,
        inviteName,
        viewModel::setInviteName,
        pausedFriendIds,
        friendLastPing.mapValues { it.value / 1000 },
        viewModel::togglePause,
        viewModel::cancelInvite,
        sharingEnabled,
        viewModel::setSharing,
        friends.associateBy { it.id },
        null,
        connectionStatus,
        viewModel::createInvite,
        onStartScan,
        viewModel::renameFriend,
        viewModel::removeFriend,
        selectedUserId,
        { selectedUserId = it },
        viewModel::onLocationPermissionGranted,
    )

    (inviteState as? InviteState.Pending)?.let { pending ->
        InviteQrDialog(pending.qr, inviteName, { viewModel.setInviteName(it); viewModel.createInvite() }) {
            // Dismissing the QR sheet cancels that invite by its ekPub, while confirming stores
            // the typed name and then creates an invite.
            viewModel.cancelInvite(pending.qr.ekPub)
        }
    }
    // A scanned QR asks for a name seeded from the QR; confirming passes both the QR and the typed
    // name.
    pendingQr?.let { qr ->
        NameDialog("Add friend", qr.suggestedName, { viewModel.confirmQr(qr, it) }, viewModel::dismissQr)
    }
    // The init's suggestedName may be null; orEmpty then seeds an empty field, and Add stays
    // disabled until a name is typed.
    pendingKeyExchange?.let { init ->
        NameDialog("Name your friend", init.suggestedName.orEmpty(), { viewModel.confirmKeyExchange(init, it) },
            viewModel::dismissKeyExchange)
    }
    // Both the OK button and an outside dismiss call dismissAlert.
    pendingAlert?.let { alert ->
        AlertDialog(
            onDismissRequest = viewModel::dismissAlert,
            confirmButton = { TextButton(onClick = viewModel::dismissAlert) { Text("OK") } },
            text = { Text(alert) },
        )
    }
    // Drawn last, so the dim layer covers the screen beneath it; the AlertDialogs use their own
    // windows.
    if (isLoading) {
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.3f)), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    }
}

/** Asks for the name a new friend gets, seeded with [suggestedName]; a new name resets the field. */
@Composable
private fun NameDialog(
    title: String,
    suggestedName: String,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Typed text survives recomposition as long as suggestedName stays the same.
    var name by remember(suggestedName) { mutableStateOf(suggestedName) }
    // Add is disabled for blank or whitespace-only names; the name is passed on as typed, without
    // trimming.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onConfirm(name) }, enabled = name.isNotBlank()) { Text("Add") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text(title) },
        text = { OutlinedTextField(value = name, onValueChange = { name = it }, singleLine = true) },
    )
}
