package com.melvanor.snappresenterremote.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** 主页面复用的可组合 lambda 单例 */
object ComposableSingletonsMainScreen {
    /**
     * The RowScope receiver means it fits only Row-scoped content slots.
     */
    internal val backToDiscoveryLabel: @Composable RowScope.() -> Unit = {
        Text("Back to Discovery")
    }
}
