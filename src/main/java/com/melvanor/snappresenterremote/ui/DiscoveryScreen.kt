/*
 * Shows the search results as a screen with a fixed layout. A title row with settings sits at the
 * top and a status line follows. A scrolling list of hosts fills the middle, and the Search Again
 * button is at the bottom. The screen holds no state: hosts and isSearching come from the caller,
 * and every action goes out through a callback.
 */
package com.melvanor.snappresenterremote.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melvanor.snappresenterremote.models.DiscoveredHost
import com.melvanor.snappresenterremote.ui.theme.BackgroundColor
import com.melvanor.snappresenterremote.ui.theme.SurfaceColor

/**
 * Lists the hosts found on the network; tapping one connects to it.
 */
@Composable
fun DiscoveryScreen(
    hosts: List<DiscoveredHost>,
    isSearching: Boolean,
    onConnect: (DiscoveredHost) -> Unit,
    onRescan: () -> Unit,
    onOpenSettings: () -> Unit
) {
    Surface(modifier = Modifier.fillMaxSize(), color = BackgroundColor) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(modifier = Modifier.weight(1f)) { ComposableSingletonsDiscoveryScreen.titleText() }
                IconButton(onClick = onOpenSettings, content = ComposableSingletonsDiscoveryScreen.settingsIcon)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (isSearching) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.width(8.dp))
                }
                Text(
                    when {
                        isSearching -> "Searching for hosts…"
                        hosts.isEmpty() -> "No hosts found"
                        else -> "Tap a host to connect"
                    },
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // The weight gives the list the height left over after the other rows, so the button
            // stays at the bottom and a long list scrolls inside that space.
            Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Every host is composed, in the list's own order. A repeated announcement moves a
                // host to the end of the list. A tap passes that exact host to onConnect.
                hosts.forEach { host ->
                    Surface(
                        modifier = Modifier.fillMaxWidth().clickable { onConnect(host) },
                        shape = RoundedCornerShape(12.dp),
                        color = SurfaceColor
                    ) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Text(host.name, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold)
                            Text("${host.host}:${host.port}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    }
                }
            }
            // onRescan runs each time the button is tapped, including while a search is running.
            Button(onClick = onRescan, modifier = Modifier.fillMaxWidth(), content = ComposableSingletonsDiscoveryScreen.searchAgainLabel)
        }
    }
}
