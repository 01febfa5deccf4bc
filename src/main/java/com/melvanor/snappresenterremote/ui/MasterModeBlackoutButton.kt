/*
 * Adds one full-width lazy-list item that calls onBlackout when tapped. It is a LazyListScope
 * extension, not a composable, so it must be called from a lazy list's content builder. The button
 * holds no state: its look follows isBlackout in whatever payload is passed next.
 */
package com.melvanor.snappresenterremote.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Brightness2
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.melvanor.snappresenterremote.models.RemoteStatePayload
import com.melvanor.snappresenterremote.ui.theme.RedAlert

internal fun androidx.compose.foundation.lazy.LazyListScope.MasterModeBlackoutButton(
    remoteState: RemoteStatePayload,
    onBlackout: () -> Unit
) {
    item {
        // When isBlackout is true the container is solid RedAlert with white content; when false
        // it is RedAlert at 25% alpha with RedAlert content.
        Button(
            onClick = onBlackout,
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (remoteState.isBlackout) RedAlert else RedAlert.copy(alpha = 0.25f),
                contentColor = if (remoteState.isBlackout) Color.White else RedAlert
            )
        ) {
            Icon(
                imageVector = Icons.Default.Brightness2,
                contentDescription = "Blackout",
                modifier = Modifier.size(20.dp)
            )
            Spacer(Modifier.width(8.dp))
            // The label names the action a tap would take, so an active blackout reads Unblackout
            // while the icon description stays Blackout.
            Text(if (remoteState.isBlackout) "Unblackout" else "Blackout")
        }
    }
}
