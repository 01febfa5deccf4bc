/*
 * Builds the presenter remote's master-mode control screen as one scrolling lazy list, drawn
 * entirely from a RemoteStatePayload snapshot. Nothing here holds state or does work itself: each
 * control passes the user's choice to the matching callback, and a new payload from the caller
 * recomposes the list. Sections appear in a fixed order, and the later ones are added or dropped
 * depending on what the payload contains. NdiSection draws the streaming card, whose status label
 * and single toggle button both follow one boolean.
 */
package com.melvanor.snappresenterremote.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melvanor.snappresenterremote.models.RemoteStatePayload
import com.melvanor.snappresenterremote.models.SlideHistoryEntry
import com.melvanor.snappresenterremote.ui.theme.GreenOnline
import com.melvanor.snappresenterremote.ui.theme.RedAlert
import com.melvanor.snappresenterremote.ui.theme.SurfaceColor

// ─── Master Mode Screen ───────────────────────────────────────────────────────

@Composable
fun MasterModeScreen(
    remoteState: RemoteStatePayload,
    @Suppress("UNUSED_PARAMETER") slideHistory: List<SlideHistoryEntry>,
    onNext: () -> Unit,
    onPrevious: () -> Unit,
    onToggleTextOverlay: () -> Unit,
    onSelectSong: (String) -> Unit,
    onGoToSlide: (Int) -> Unit,
    onBlackout: () -> Unit,
    onNdiStart: () -> Unit,
    onNdiStop: () -> Unit
) {
    // Horizontal padding on the modifier frames the whole list, while the vertical contentPadding
    // adds 16dp inside the scrolling content before the first item and after the last. The section
    // helpers below are called straight in the list builder rather than wrapped in item, so each
    // one adds its own entries, and their call order is the on-screen order.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
        contentPadding = PaddingValues(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Navigation
        MasterModeNavRow(onPrevious, onNext)
        // Template
        MasterModeCurrentSlide(remoteState)
        // Actions
        MasterModeBlackoutButton(remoteState, onBlackout)
        MasterModeOverlayButton(remoteState, onToggleTextOverlay)
        // NDI
        MasterModeNdiItem(remoteState, onNdiStart, onNdiStop)
        // Song Picker
        val pickerSongs = remoteState.pickerSongs
        // The picker header and song list are added only when the payload has at least one picker
        // song, so an empty list removes both entries instead of leaving a bare header.
        if (pickerSongs.isNotEmpty()) {
            item { PickerSongsHeader(remoteState) }
            item { SongPickerItem(pickerSongs, remoteState, onSelectSong) }
        }
        // Playlist + Song Outline
        if (remoteState.currentSlide != null) {
            // The outline header and slide grid need a current slide. While currentSlide is null
            // neither entry exists, so onGoToSlide cannot be reached from this screen.
            item { SongOutlineSection() }
            item { SlideGridItem(remoteState, onGoToSlide) }
        }
    }
}

// ─── NDI Section ──────────────────────────────────────────────────────────────

@Composable
internal fun NdiSection(
    ndiStreaming: Boolean,
    onNdiStart: () -> Unit,
    onNdiStop: () -> Unit
) {
    // This full-width rounded card is drawn on SurfaceColor. Every colour and label inside
    // switches on ndiStreaming, so that one flag is enough to redraw the card when streaming
    // starts or stops.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = SurfaceColor
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon has no content description because the text beside it names the
                // section. It turns GreenOnline while streaming.
                Icon(
                    Icons.Default.Videocam,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = if (ndiStreaming) GreenOnline else MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    "NDI Streaming",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall
                )
                // The weighted spacer takes all the leftover row width, which pushes the LIVE/Off
                // label to the right edge.
                Spacer(modifier = Modifier.weight(1f))
                Text(
                    if (ndiStreaming) "LIVE" else "Off",
                    color = if (ndiStreaming) GreenOnline else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelMedium
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            // The same button stops a running stream or starts a new one
            Button(
                onClick = if (ndiStreaming) onNdiStop else onNdiStart,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (ndiStreaming) RedAlert.copy(alpha = 0.2f) else GreenOnline.copy(alpha = 0.2f),
                    contentColor = if (ndiStreaming) RedAlert else GreenOnline
                )
            ) {
                // The label follows the same flag as onClick. For example, while streaming it
                // reads Stop NDI and calls onNdiStop on a red-tinted button.
                Text(if (ndiStreaming) "Stop NDI" else "Start NDI")
            }
        }
    }
}
