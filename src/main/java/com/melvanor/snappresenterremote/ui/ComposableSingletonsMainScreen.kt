package com.melvanor.snappresenterremote.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Composable lambdas that the main screen reuses, one instance each. */
object ComposableSingletonsMainScreen {
    /**
     * The RowScope receiver means it fits only Row-scoped content slots.
     */
    internal val backToDiscoveryLabel: @Composable RowScope.() -> Unit = {
        Text("Back to Discovery")
    }
}
