/*
 * Adds one full-width outlined lazy-list item that calls onToggleTextOverlay when tapped and draws
 * its content through MasterModeOverlayLabel. Container, content and border colors all switch on
 * showTextOverlay, so the button shows the state in the payload, not a local toggle.
 */
package com.melvanor.snappresenterremote.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.melvanor.snappresenterremote.models.RemoteStatePayload
import com.melvanor.snappresenterremote.ui.theme.AccentBlue
import com.melvanor.snappresenterremote.ui.theme.SurfaceVariantColor

internal fun androidx.compose.foundation.lazy.LazyListScope.MasterModeOverlayButton(
    remoteState: RemoteStatePayload,
    onToggleTextOverlay: () -> Unit
) {
    item {
        // When the overlay is on, the container is AccentBlue at 15% alpha, with AccentBlue text
        // and border. When it is off, the container is SurfaceVariantColor, with the theme's
        // onSurfaceVariant content and outline border.
        OutlinedButton(
            onClick = onToggleTextOverlay,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.outlinedButtonColors(
                containerColor = if (remoteState.showTextOverlay) AccentBlue.copy(alpha = 0.15f) else SurfaceVariantColor,
                contentColor = if (remoteState.showTextOverlay) AccentBlue else MaterialTheme.colorScheme.onSurfaceVariant
            ),
            border = BorderStroke(
                width = 1.dp,
                color = if (remoteState.showTextOverlay) AccentBlue else MaterialTheme.colorScheme.outline
            )
        ) {
            MasterModeOverlayLabel(remoteState)
        }
    }
}
