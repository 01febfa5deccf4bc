/*
 * Holds the discovery screen's fixed content, a title, a settings icon and a search-again label,
 * as shared lambdas that are each created once. No state is kept, and each val returns the same
 * composable every time.
 */
package com.melvanor.snappresenterremote.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/** Composable lambdas that the discovery screen reuses, one instance each. */
object ComposableSingletonsDiscoveryScreen {
    /**
     * The title uses the theme's titleLarge style and overrides only its weight.
     */
    internal val titleText: @Composable () -> Unit = {
        Text(
            "SnapPresenter Remote",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleLarge
        )
    }

    /**
     * Unlike the status bar's icon, it sets no size modifier, so the Icon keeps its default size.
     */
    internal val settingsIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Settings,
            contentDescription = "Settings",
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    /**
     * No colour is given, so the text takes the content colour of the surrounding row.
     */
    internal val searchAgainLabel: @Composable RowScope.() -> Unit = {
        Text("Search Again")
    }
}
