/*
 * Holds fixed composable content as object-level vals, so each lambda is built once and the same
 * instance is passed wherever it is used. There is no state, and none of the content takes
 * parameters. Two lambdas have a RowScope receiver, which matches the content slot of Material 3
 * buttons, and show AccentBlue text; the third draws a settings icon.
 */
package com.melvanor.snappresenterremote.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melvanor.snappresenterremote.ui.theme.AccentBlue

/** Composable lambdas that the connection status bar reuses, one instance each. */
object ComposableSingletonsConnectionStatusBar {
    /**
     * The label differs from reconnectLabel only in its wording.
     */
    internal val reconnectNowLabel: @Composable RowScope.() -> Unit = {
        Text("Reconnect Now", color = AccentBlue)
    }

    internal val reconnectLabel: @Composable RowScope.() -> Unit = {
        Text("Reconnect", color = AccentBlue)
    }

    /**
     * The size modifier pins the icon to 20 dp rather than the default Material icon size.
     */
    internal val settingsIcon: @Composable () -> Unit = {
        // The icon takes the onSurfaceVariant colour.
        Icon(
            Icons.Default.Settings,
            contentDescription = "Settings",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
