/*
 * Adds one lazy-list item: a 100dp row of two equal-width buttons wired straight to the caller's
 * onPrevious and onNext callbacks. The row reads no remote state, so its look never changes. The
 * two buttons differ only in container color and icon.
 */
package com.melvanor.snappresenterremote.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.melvanor.snappresenterremote.ui.theme.AccentBlue
import com.melvanor.snappresenterremote.ui.theme.SurfaceVariantColor

internal fun androidx.compose.foundation.lazy.LazyListScope.MasterModeNavRow(
    onPrevious: () -> Unit,
    onNext: () -> Unit
) {
    item {
        // The fixed 100dp height, together with fillMaxHeight on each button, makes both buttons
        // exactly 100dp tall, so Alignment.Top has no visible effect while those modifiers stay.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(100.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) on both buttons splits the width left after the 12dp gap evenly: on a
            // 360dp-wide row, each gets (360 - 12) / 2 = 174dp. weight is reachable only because
            // this code runs in the Row's RowScope.
            Button(
                onClick = onPrevious,
                modifier = Modifier.weight(1f).fillMaxHeight(),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = SurfaceVariantColor
                )
            ) {
                // The buttons carry icons and no text, so this contentDescription is the only
                // label that accessibility services get.
                Icon(
                    imageVector = Icons.Default.ArrowBack,
                    contentDescription = "Previous",
                    modifier = Modifier.size(28.dp)
                )
            }
            
            // Same shape and sizing as the back button, so only the AccentBlue container and the
            // icon set it apart.
            Button(
                onClick = onNext,
                modifier = Modifier.weight(1f).fillMaxHeight(),
                shape = RoundedCornerShape(16.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = AccentBlue
                )
            ) {
                Icon(
                    imageVector = Icons.Default.ArrowForward,
                    contentDescription = "Next",
                    modifier = Modifier.size(28.dp)
                )
            }
        }
    }
}
