/*
 * Draws the icon, spacer and ON/OFF text that form the overlay button's content, with the text
 * chosen from showTextOverlay.
 */
package com.melvanor.snappresenterremote.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.melvanor.snappresenterremote.models.RemoteStatePayload

/**
 * Declared on RowScope so that it can only be called inside Row-scoped content, such as
 * OutlinedButton's content lambda. There its children lay out side by side.
 */
@Composable
internal fun RowScope.MasterModeOverlayLabel(remoteState: RemoteStatePayload) {
    // The description is null because the Text beside the icon already gives the meaning.
    Icon(
        imageVector = Icons.Default.TextFields,
        contentDescription = null,
        modifier = Modifier.size(18.dp)
    )
    Spacer(Modifier.width(8.dp))
    Text(if (remoteState.showTextOverlay) "Text Overlay: ON" else "Text Overlay: OFF", 
         fontWeight = FontWeight.Medium)
}
