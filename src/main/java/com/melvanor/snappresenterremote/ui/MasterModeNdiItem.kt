/*
 * Adds one lazy-list item that passes the ndiStreaming flag and the start and stop callbacks
 * straight to NdiSection.
 */
package com.melvanor.snappresenterremote.ui

import com.melvanor.snappresenterremote.models.RemoteStatePayload

internal fun androidx.compose.foundation.lazy.LazyListScope.MasterModeNdiItem(
    remoteState: RemoteStatePayload,
    onNdiStart: () -> Unit,
    onNdiStop: () -> Unit
) {
    item {
        NdiSection(
            remoteState.ndiStreaming,
            onNdiStart,
            onNdiStop
        )
    }
}
