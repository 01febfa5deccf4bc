/*
 * Shows the current slide inside a rounded card: the song title in the accent colour, then the
 * slide title, then the body when there is one. compact changes only the padding (10 dp instead of
 * 16 dp) and picks the smaller type styles. The content is the same either way.
 */
package com.melvanor.snappresenterremote.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melvanor.snappresenterremote.models.RemoteStatePayload
import com.melvanor.snappresenterremote.ui.theme.AccentBlue
import com.melvanor.snappresenterremote.ui.theme.SurfaceColor

/**
 * The song title, slide title and body of the current slide. compact only makes it smaller.
 */
@Composable
internal fun CurrentSlideCard(
    remoteState: RemoteStatePayload,
    compact: Boolean
) {
    val slide = remoteState.currentSlide
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = SurfaceColor
    ) {
        Column(modifier = Modifier.padding(if (compact) 10.dp else 16.dp)) {
            Text(
                remoteState.songTitle,
                color = AccentBlue,
                style = MaterialTheme.typography.labelMedium
            )
            // When currentSlide is null, the card shows "No slide" as the title, and the body
            // below becomes empty, so it is left out.
            Text(
                slide?.title ?: "No slide",
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = if (compact) MaterialTheme.typography.titleSmall else MaterialTheme.typography.titleMedium
            )
            val body = slide?.body.orEmpty()
            // An empty body adds no Text at all, so the card has no blank third line.
            if (body.isNotEmpty()) {
                Text(
                    body,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = if (compact) MaterialTheme.typography.bodySmall else MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}
