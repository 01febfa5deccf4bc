/*
 * Chooses which screen to draw from view-model state and sends user actions back to the view
 * model. It reads connection state, remote state and slide history as Compose state, so each new
 * emission recomposes this function. An open settings screen overrides everything else; otherwise
 * the kind of connection state selects discovery, a progress view, a rejection message, the live
 * remote or a reconnect view. While connected, the remote mode picks one of three control screens,
 * whose callbacks call view-model send methods with command strings. This function keeps no state
 * of its own; every change goes through view-model methods.
 */
package com.melvanor.snappresenterremote.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melvanor.snappresenterremote.models.ConnectionState
import com.melvanor.snappresenterremote.models.RemoteMode
import com.melvanor.snappresenterremote.ui.theme.BackgroundColor

@Composable
fun MainScreen(viewModel: MainViewModel) {
    // These three flows are collected before any branch, so they stay subscribed even while
    // settings or discovery is shown and hold current values when the remote screens come back.
    val connectionState by viewModel.connectionState.collectAsState()
    val remoteState by viewModel.remoteState.collectAsState()
    val slideHistory by viewModel.slideHistory.collectAsState()

    // Settings screen takes priority over any connection state
    if (viewModel.showSettings) {
        SettingsScreen(
            deviceName = viewModel.deviceName,
            onDeviceNameChange = { viewModel.deviceName = it },
            onForgetDevice = { viewModel.forgetHost() },
            onBack = { viewModel.closeSettings() }
        )
        // Returning early keeps every connection branch out of composition while settings is open,
        // even when a connection is live.
        return
    }

    // Binding the value to a local lets each branch smart-cast it; the delegated connectionState
    // property itself cannot be smart-cast.
    when (val state = connectionState) {
        is ConnectionState.Discovering, is ConnectionState.Disconnected -> {
            // These two are collected only inside this branch, so collection starts when the
            // branch enters composition and stops when it leaves.
            val hosts by viewModel.discoveredHosts.collectAsState()
            val isSearching by viewModel.isSearching.collectAsState()
            // Discovering and Disconnected get the same screen; only the host list and the
            // searching flag tell the user which state they are in.
            DiscoveryScreen(
                hosts = hosts,
                isSearching = isSearching,
                onConnect = { viewModel.connectTo(it) },
                onRescan = { viewModel.startDiscovery() },
                onOpenSettings = { viewModel.openSettings() }
            )
        }

        is ConnectionState.Connecting -> {
            // Connecting, PendingApproval and Rejected all use this full-size box with 32 dp
            // padding and a centred column.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(32.dp),
                contentAlignment = Alignment.Center
            ) {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                    Spacer(Modifier.height(16.dp))
                    // The host name comes from the Connecting state itself, so it names the host
                    // this attempt targets.
                    Text("Connecting to ${state.host.name}…", color = MaterialTheme.colorScheme.onSurface)
                }
            }
        }

        is ConnectionState.PendingApproval -> {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(32.dp),
                contentAlignment = Alignment.Center
            ) {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                    Spacer(Modifier.height(16.dp))
                    Text(
                        "Waiting for host approval…",
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.titleMedium
                    )
                    Spacer(Modifier.height(8.dp))
                    // This shows the device name carried in the PendingApproval state, not
                    // viewModel.deviceName, so it shows the name this request was made with.
                    Text(
                        "Connecting as \"${state.deviceName}\"",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }

        is ConnectionState.Rejected -> {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(32.dp),
                contentAlignment = Alignment.Center
            ) {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        "Connection Rejected",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.titleLarge
                    )
                    Spacer(Modifier.height(8.dp))
                    // The reason text is shown as given, under the fixed heading.
                    Text(state.reason, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    Spacer(Modifier.height(24.dp))
                    // Try Again calls startDiscovery, the same call as the rescan action on the
                    // discovery screen.
                    Button(onClick = { viewModel.startDiscovery() }) {
                        Text("Try Again")
                    }
                }
            }
        }

        is ConnectionState.Connected -> {
            Surface(modifier = Modifier.fillMaxSize(), color = BackgroundColor) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The status bar gets the whole state and both actions; the Reconnecting
                    // branch uses the same bar, so its layout stays the same between the two
                    // states.
                    ConnectionStatusBar(
                        state = state,
                        onOpenSettings = { viewModel.openSettings() },
                        onReconnect = { viewModel.reconnect() }
                    )
                // Each mode adds controls to the one before: minimal has only next and previous;
                // normal adds the text overlay, song selection and slide jumps; master adds
                // blackout and NDI start and stop.
                when (state.mode) {
                    RemoteMode.minimal -> MinimalModeScreen(
                        remoteState = remoteState,
                        slideHistory = slideHistory,
                        onNext = { viewModel.sendCommand("next") },
                        onPrevious = { viewModel.sendCommand("previous") }
                    )

                    RemoteMode.normal -> NormalModeScreen(
                        remoteState = remoteState,
                        slideHistory = slideHistory,
                        onNext = { viewModel.sendCommand("next") },
                        onPrevious = { viewModel.sendCommand("previous") },
                        onToggleTextOverlay = { viewModel.sendCommand("textOverlay") },
                        onSelectSong = { viewModel.sendSelectSong(it) },
                        onGoToSlide = { viewModel.sendGoToSlide(it) }
                    )

                    RemoteMode.master -> MasterModeScreen(
                        remoteState = remoteState,
                        slideHistory = slideHistory,
                        onNext = { viewModel.sendCommand("next") },
                        onPrevious = { viewModel.sendCommand("previous") },
                        onToggleTextOverlay = { viewModel.sendCommand("textOverlay") },
                        onSelectSong = { viewModel.sendSelectSong(it) },
                        onGoToSlide = { viewModel.sendGoToSlide(it) },
                        onBlackout = { viewModel.sendCommand("blackout") },
                        onNdiStart = { viewModel.sendCommand("ndiStart") },
                        onNdiStop = { viewModel.sendCommand("ndiStop") }
                    )
                }
                }
            }
        }

        is ConnectionState.Reconnecting -> {
            // Reconnecting keeps the Connected layout of background surface and status bar, but
            // puts a spinner where the remote controls were.
            Surface(modifier = Modifier.fillMaxSize(), color = BackgroundColor) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    ConnectionStatusBar(
                        state = state,
                        onOpenSettings = { viewModel.openSettings() },
                        onReconnect = { viewModel.reconnect() }
                    )
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                            CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                            Spacer(Modifier.height(16.dp))
                            // The numbers are shown exactly as carried in the state, so the
                            // countdown only changes when a new state is emitted; for example,
                            // attempt 3 with nextRetrySeconds 5 reads "Reconnecting… (attempt 3)"
                            // and "Next attempt in 5s".
                            Text(
                                "Reconnecting… (attempt ${state.attempt})",
                                color = MaterialTheme.colorScheme.onSurface
                            )
                            Spacer(Modifier.height(8.dp))
                            Text(
                                "Next attempt in ${state.nextRetrySeconds}s",
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }
            }
        }
    }
}
