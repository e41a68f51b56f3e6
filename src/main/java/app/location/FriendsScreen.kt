/*
 * Shows a full-screen friends map with overlays that control location sharing. It asks for fine
 * and coarse location once the screen appears, and on API 29+ it then offers background access. A
 * broadcast receiver tracks whether the device's location services are on. Permission, services,
 * background access and the caller's sharing flag combine into one sharing state, which drives the
 * colour, label and click action of the main button. Friend and invite data come in as parameters
 * and go out through callbacks. A flag kept in shared preferences records that permission was
 * asked, so a permanent denial can be told apart from a first launch.
 */
@file:OptIn(ExperimentalPermissionsApi::class)

package app.location

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.edit
import androidx.core.location.LocationManagerCompat
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.google.accompanist.permissions.rememberPermissionState
import com.google.accompanist.permissions.shouldShowRationale
import net.af0.where.R
import net.af0.where.e2ee.ConnectionStatus
import net.af0.where.e2ee.FriendInfo
import net.af0.where.e2ee.PendingInviteInfo
import net.af0.where.model.UserLocation

/**
 * Keeps only UI state of its own: dialog and sheet flags, the map focus id, and the
 * permission-asked flag. Every data change goes back to the caller through callbacks such as
 * onSetSharing, onTogglePause or onSelectedUserIdChange, so the screen shows new data only when
 * the caller passes new parameters.
 */
@Composable
fun FriendsScreen(
    location: UserLocation?,
    distanceMeters: Double?,
    users: List<UserLocation>,
    friends: List<FriendInfo>,
    incomingInvites: List<PendingInviteInfo>?,
    pendingInvites: List<PendingInviteInfo>,
    displayName: String,
    onDisplayNameChange: (String) -> Unit,
    pausedFriendIds: Set<String>,
    friendLastPing: Map<String, Long>,
    onTogglePause: (String) -> Unit,
    onCancelInvite: (String) -> Unit,
    sharingEnabled: Boolean,
    onSetSharing: (Boolean) -> Unit,
    friendsMap: Map<String, FriendInfo>?,
    onRespondToInvite: ((String, Boolean) -> Unit)?,
    connectionStatus: ConnectionStatus,
    onCreateInvite: () -> Unit,
    onScanQr: () -> Unit,
    onRenameFriend: (String, String) -> Unit,
    onRemoveFriend: (String) -> Unit,
    selectedUserId: String?,
    onSelectedUserIdChange: (String?) -> Unit,
    onLocationPermissionGranted: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // The flag must outlive the process because shouldShowRationale is false both before the first
    // request and after a permanent denial; only this flag separates the two cases.
    val prefs = LocalContext.current.getSharedPreferences("where_prefs", Context.MODE_PRIVATE)
    // Seeded from preferences once, then updated in memory by onPermissionsResult, so
    // permanentlyDenied recomputes without reading preferences again.
    var permissionRequested by remember {
        mutableStateOf(prefs.getBoolean("location_permission_requested", false))
    }
    // onPermissionsResult runs after every answer to the system dialog, granted or denied, so the
    // flag means "asked at least once", not "granted".
    val locationPermissions = rememberMultiplePermissionsState(
        permissions = listOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        ),
        onPermissionsResult = {
            permissionRequested = true
            prefs.edit { putBoolean("location_permission_requested", true) }
        },
    )

    // Background location is a separate permission only from API 29 on.
    val backgroundPermission =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The empty callback ignores the result; the new status is read from
            // backgroundPermission.status when the screen recomposes.
            rememberPermissionState(Manifest.permission.ACCESS_BACKGROUND_LOCATION) { }
        } else {
            null
        }

    // Set true automatically once foreground location is granted, or by the sharing button while
    // sharing is limited.
    var showBackgroundDialog by remember { mutableStateOf(false) }

    // The Unit key runs this once each time the screen enters composition, so returning to the
    // screen without permission shows the system dialog again.
    LaunchedEffect(Unit) {
        if (!hasLocationPermission(locationPermissions)) {
            locationPermissions.launchMultiplePermissionRequest()
        }
    }

    // Keyed on the boolean, so it runs on first composition and again only when the grant flips.
    // onLocationPermissionGranted therefore fires on every entry while permission is held. The
    // background dialog waits until foreground location is granted, because Android grants
    // background location only on top of foreground access.
    LaunchedEffect(hasLocationPermission(locationPermissions)) {
        if (hasLocationPermission(locationPermissions)) {
            onLocationPermissionGranted?.invoke()
            if (backgroundPermission != null && !backgroundPermission.status.isGranted) {
                showBackgroundDialog = true
            }
        }
    }

    if (showBackgroundDialog) {
        AlertDialog(
            onDismissRequest = { showBackgroundDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showBackgroundDialog = false
                    backgroundPermission?.launchPermissionRequest()
                }) {
                    Text("Allow")
                }
            },
            dismissButton = {
                TextButton(onClick = { showBackgroundDialog = false }) {
                    Text("Not now")
                }
            },
            title = { Text("Background location") },
            text = { Text("Allow location access all the time so friends keep seeing you while the app is in the background.") },
        )
    }

    // Either permission is enough. For example, a user who picks approximate location gets true
    // here, while the map receives false from hasFineLocationPermission.
    val hasPermission = hasLocationPermission(locationPermissions)
    // Asked before and no rationale left to show: only the app settings can grant it now.
    val permanentlyDenied =
        permissionRequested && !hasPermission &&
            locationPermissions.permissions.none { it.status.shouldShowRationale }

    val localContext = LocalContext.current
    // Read synchronously for the first frame; after that, only the receiver below updates it.
    var locationEnabled by remember { mutableStateOf(isLocationEnabled(localContext)) }
    // Keyed on the context, so a new context unregisters the old receiver before registering a new
    // one. The receiver is also removed when the screen leaves composition.
    DisposableEffect(localContext) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context?, intent: Intent?) {
                // The intent's extras are ignored; LocationManager is queried again for the
                // current overall state.
                locationEnabled = isLocationEnabled(localContext)
            }
        }
        // PROVIDERS_CHANGED_ACTION is broadcast when location providers are switched on or off,
        // which covers the quick-settings toggle.
        localContext.registerReceiver(receiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
        onDispose { localContext.unregisterReceiver(receiver) }
    }

    var showFriendsSheet by remember { mutableStateOf(false) }
    // User to center the map on; cleared by the map once handled.
    var focusUserId by remember { mutableStateOf<String?>(null) }
    // Opened only by tapping the status chip while the status is Error.
    var showErrorDialog by remember { mutableStateOf(false) }

    Box(modifier = Modifier.fillMaxSize()) {
        // Passing focusUserId together with a callback that resets it to null makes focus
        // one-shot, so choosing the same friend again still recentres the map.
        LocationMap(
            location,
            distanceMeters,
            users,
            friends,
            friendLastPing,
            selectedUserId,
            hasFineLocationPermission(locationPermissions),
            focusUserId,
            { focusUserId = null },
            onSelectedUserIdChange,
            modifier.fillMaxSize(),
        )

        // At most one banner shows: missing permission wins, and the services-off banner appears
        // only once permission is held.
        if (!hasPermission) {
            Surface(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .statusBarsPadding()
                    .padding(12.dp),
                shape = MaterialTheme.shapes.medium,
                color = Color(0xFF37474F).copy(alpha = 0.92f),
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text(
                        "Location permission",
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 16.sp,
                        color = Color.White,
                    )
                    Spacer(Modifier.height(6.dp))
                    Text(
                        "Grant permission so your location can be shared with friends.",
                        fontSize = 13.sp,
                        color = Color.White,
                    )
                    Spacer(Modifier.height(10.dp))
                    // Once permission is permanently denied, a new request would return without
                    // showing the system dialog, so the button sends the user to the app settings
                    // page instead.
                    if (permanentlyDenied) {
                        FilledTonalButton(onClick = { localContext.openAppSettings() }) {
                            Text("Open Settings", fontSize = 13.sp)
                        }
                    } else {
                        FilledTonalButton(onClick = { locationPermissions.launchMultiplePermissionRequest() }) {
                            Text("Request permission", fontSize = 13.sp)
                        }
                    }
                }
            }
        } else if (!locationEnabled) {
            Surface(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .statusBarsPadding()
                    .padding(12.dp),
                shape = MaterialTheme.shapes.medium,
                color = Color(0xFFB71C1C).copy(alpha = 0.9f),
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text(
                        "Location services are off",
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 16.sp,
                        color = Color.White,
                    )
                    Spacer(Modifier.height(10.dp))
                    // Opens the system-wide location settings, not this app's page, because the
                    // missing piece is the device setting rather than a permission.
                    FilledTonalButton(onClick = {
                        localContext.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }) {
                        Text("Open Settings", fontSize = 13.sp)
                    }
                }
            }
        }

        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(horizontal = 16.dp, vertical = 16.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Without a background permission state (API < 29) sharing is never limited.
            val backgroundGranted = backgroundPermission?.status?.isGranted ?: true
            // Worked cases: permission granted, services on, sharingEnabled true, background
            // denied gives SHARING_LIMITED. Permission granted with services off gives SHARING_OFF
            // whatever sharingEnabled is. Permission granted, services on, sharingEnabled false
            // gives PAUSED, and background is not checked.
            val sharingState =
                if (hasPermission && locationEnabled) {
                    if (!sharingEnabled) {
                        SharingState.PAUSED
                    } else if (!backgroundGranted) {
                        SharingState.SHARING_LIMITED
                    } else {
                        SharingState.SHARING
                    }
                } else {
                    SharingState.SHARING_OFF
                }

            val sharingLabel = when (sharingState) {
                SharingState.SHARING_OFF -> stringResource(R.string.sharing_state_off)
                SharingState.PAUSED -> stringResource(R.string.sharing_state_paused)
                SharingState.SHARING_LIMITED -> stringResource(R.string.sharing_state_limited)
                SharingState.SHARING -> stringResource(R.string.sharing_state_on)
            }

            // One colour per state, so the button's container colour matches its label.
            val sharingColor = when (sharingState) {
                SharingState.SHARING_OFF -> Color(0xFFB71C1C)
                SharingState.PAUSED -> Color(0xFF555555)
                SharingState.SHARING_LIMITED -> Color(0xFFE65100)
                SharingState.SHARING -> Color(0xFF1565C0)
            }

            // The click handles the first missing prerequisite in the same order used to build
            // sharingState: permission, then location services, then background access (only while
            // sharing is on), and otherwise toggles sharing. So a tap in SHARING_LIMITED opens the
            // background dialog instead of pausing, and a tap in PAUSED calls onSetSharing(true).
            Button(
                onClick = {
                    when {
                        !hasPermission -> {
                            if (permanentlyDenied) {
                                localContext.openAppSettings()
                            } else {
                                locationPermissions.launchMultiplePermissionRequest()
                            }
                        }
                        !locationEnabled -> {
                            localContext.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                        }
                        sharingEnabled && !backgroundGranted -> {
                            showBackgroundDialog = true
                        }
                        else -> {
                            onSetSharing(!sharingEnabled)
                        }
                    }
                },
                colors = ButtonDefaults.buttonColors(
                    containerColor = sharingColor,
                    contentColor = Color.White,
                ),
            ) {
                Text(sharingLabel)
            }

            // The chip always shows the status text, but a tap does something only when the status
            // is Error.
            Surface(
                modifier = Modifier
                    .wrapContentSize()
                    .clickable {
                        if (connectionStatus is ConnectionStatus.Error) {
                            showErrorDialog = true
                        }
                    },
                shape = MaterialTheme.shapes.medium,
                color = Color.Black.copy(alpha = 0.7f),
            ) {
                // The chip text is connectionStatus.toString(), so what it reads depends on how
                // ConnectionStatus implements toString.
                Text(
                    connectionStatus.toString(),
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                    fontSize = 12.sp,
                    color = Color.White,
                )
            }

            // The count covers the friends list only; incoming and pending invites are not
            // included.
            Button(onClick = { showFriendsSheet = true }) {
                Text("Friends (${friends.size})")
            }
        }
    }

    if (showFriendsSheet) {
        // The sheet receives only the suggested names from invites, not the invite objects. A null
        // incomingInvites stays null through the safe call instead of becoming an empty list.
        FriendsSheet(
            friends,
            incomingInvites?.map { it.qrPayload.suggestedName },
            pendingInvites.map { it.qrPayload.suggestedName },
            displayName,
            onDisplayNameChange,
            pausedFriendIds,
            friendLastPing,
            friendsMap,
            onRespondToInvite,
            onTogglePause,
            onCreateInvite,
            onCancelInvite,
            onScanQr,
            onRenameFriend,
            onRemoveFriend,
            { showFriendsSheet = false },
            { id ->
                onSelectedUserIdChange(id)
                // Selection and focus are set together: the selection goes to the caller, and the
                // focus id asks the map to recentre, after which the map clears it.
                focusUserId = id
            },
        )
    }

    // Both conditions must hold, so the dialog hides if the status stops being Error while the
    // flag stays true. If the status later turns to Error again before the user dismisses it, the
    // dialog reappears without a tap.
    if (showErrorDialog && connectionStatus is ConnectionStatus.Error) {
        AlertDialog(
            onDismissRequest = { showErrorDialog = false },
            confirmButton = {
                TextButton(onClick = { showErrorDialog = false }) {
                    Text("OK")
                }
            },
            title = { Text("Connection error") },
            text = { Text(connectionStatus.toString()) },
        )
    }
}

/**
 * Returns true if either the fine or the coarse permission is granted.
 */
fun hasLocationPermission(permissions: MultiplePermissionsState): Boolean =
    permissions.permissions.any { it.status.isGranted }

/**
 * Looks up the fine permission by name; `== true` turns a missing entry, and therefore a null
 * status, into false.
 */
fun hasFineLocationPermission(permissions: MultiplePermissionsState): Boolean =
    permissions.permissions
        .firstOrNull { it.permission == Manifest.permission.ACCESS_FINE_LOCATION }
        ?.status?.isGranted == true

/**
 * Opens this app's details page in system settings, built from a package URI with the app's own
 * package name. That page is where a permanently denied permission can still be granted.
 */
fun Context.openAppSettings() {
    startActivity(
        Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", packageName, null),
        ),
    )
}

/**
 * True when the system's location services are on, whatever this app's permissions.
 */
fun isLocationEnabled(context: Context): Boolean =
    LocationManagerCompat.isLocationEnabled(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
