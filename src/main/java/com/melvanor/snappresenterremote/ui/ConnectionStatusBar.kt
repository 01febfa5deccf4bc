/*
 * Draws the bar as one row: a status dot, the host name with a status line, a reconnect button and
 * a settings icon. Every colour and label depends only on whether state is Connected. Connected
 * gives green and the mode. Any other state gives yellow and "Connection lost".
 */
package com.melvanor.snappresenterremote.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melvanor.snappresenterremote.models.ConnectionState
import com.melvanor.snappresenterremote.ui.theme.GreenOnline
import com.melvanor.snappresenterremote.ui.theme.SurfaceColor
import com.melvanor.snappresenterremote.ui.theme.YellowWarning

/**
 * Top bar of the remote for Connected and Reconnecting: the host, the mode or the lost link, a
 * reconnect button and the settings icon.
 */
@Composable
fun ConnectionStatusBar(
    state: ConnectionState,
    onOpenSettings: () -> Unit,
    onReconnect: () -> Unit
) {
    val connected = state as? ConnectionState.Connected
    // Connected supplies hostName and Reconnecting supplies host.name. Any other state shows an
    // empty name.
    val hostName = connected?.hostName ?: (state as? ConnectionState.Reconnecting)?.host?.name.orEmpty()
    Surface(modifier = Modifier.fillMaxWidth(), color = SurfaceColor) {
        Row(
            modifier = Modifier.padding(start = 16.dp, end = 4.dp, top = 4.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                Modifier
                    .size(10.dp)
                    .background(if (connected != null) GreenOnline else YellowWarning, CircleShape)
            )
            Spacer(Modifier.width(10.dp))
            // The weight gives the text column all the leftover width, which pushes the button and
            // the icon to the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    hostName,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall
                )
                Text(
                    if (connected != null) "Connected · ${connected.mode.name} mode" else "Connection lost",
                    color = if (connected != null) GreenOnline else YellowWarning,
                    style = MaterialTheme.typography.labelSmall
                )
            }
            // Both states call the same onReconnect. Only the label changes, so any difference in
            // behaviour is up to the caller.
            TextButton(
                onClick = onReconnect,
                content = if (connected != null) ComposableSingletonsConnectionStatusBar.reconnectLabel
                else ComposableSingletonsConnectionStatusBar.reconnectNowLabel
            )
            IconButton(onClick = onOpenSettings, content = ComposableSingletonsConnectionStatusBar.settingsIcon)
        }
    }
}
