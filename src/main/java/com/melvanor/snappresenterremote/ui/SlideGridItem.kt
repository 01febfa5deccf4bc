package com.melvanor.snappresenterremote.ui

import androidx.compose.runtime.Composable
import com.melvanor.snappresenterremote.models.RemoteStatePayload

@Composable
internal fun SlideGridItem(
    remoteState: RemoteStatePayload,
    onGoToSlide: (Int) -> Unit
) {
    // Passes both arguments unchanged to SlideGridSection.
    SlideGridSection(remoteState, onGoToSlide)
}
