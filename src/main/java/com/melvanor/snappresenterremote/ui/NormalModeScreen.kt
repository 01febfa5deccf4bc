/*
 * Draws the normal-mode remote screen as one scrolling column: previous and next buttons, the
 * current slide card, an overlay toggle, an optional song picker and a short strip of slide cells.
 * The screen keeps no state of its own. It reads everything from the RemoteStatePayload it is
 * given and reports taps only through the callbacks, so it redraws whenever the caller passes a
 * new payload.
 */
package com.melvanor.snappresenterremote.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Button
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.melvanor.snappresenterremote.models.RemoteStatePayload
import com.melvanor.snappresenterremote.models.SlideHistoryEntry
import com.melvanor.snappresenterremote.ui.theme.AccentBlue
import com.melvanor.snappresenterremote.ui.theme.SurfaceVariantColor

@Composable
fun NormalModeScreen(
    remoteState: RemoteStatePayload,
    slideHistory: List<SlideHistoryEntry>,
    onNext: () -> Unit,
    onPrevious: () -> Unit,
    onToggleTextOverlay: () -> Unit,
    onSelectSong: (String) -> Unit,
    onGoToSlide: (Int) -> Unit
) {
    // Each section is its own list entry, so the 12dp spacing falls between sections. Vertical
    // padding is set as content padding so the first and last entries stay inset while scrolling,
    // and horizontal padding sits on the modifier.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
        contentPadding = PaddingValues(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Navigation buttons
        item {
            // The row has a fixed 100dp height, and fillMaxHeight on both buttons makes them fill
            // all of it.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(100.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both buttons use weight(1f), so they split the width left after the 12dp gap
                // equally.
                Button(
                    onClick = onPrevious,
                    colors = ButtonDefaults.buttonColors(containerColor = SurfaceVariantColor),
                    shape = RoundedCornerShape(16.dp),
                    modifier =
                        Modifier
                            .weight(1f)
                            .fillMaxHeight()
                ) {
                    // The content description is what accessibility services read, since the
                    // button shows only an icon.
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = "Previous",
                        modifier = Modifier.size(28.dp)
                    )
                }

                Button(
                    onClick = onNext,
                    colors = ButtonDefaults.buttonColors(containerColor = AccentBlue),
                    shape = RoundedCornerShape(16.dp),
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                ) {
                    Icon(
                        imageVector = Icons.Default.ArrowForward,
                        contentDescription = "Next",
                        modifier = Modifier.size(28.dp)
                    )
                }
            }
        }

        // CurrentSlideCard
        item {
            // compact = false asks for the full-size card here.
            CurrentSlideCard(remoteState = remoteState, compact = false)
        }

        // Text Overlay Toggle Button
        MasterModeOverlayButton(
            remoteState = remoteState,
            onToggleTextOverlay = onToggleTextOverlay
        )

        // Picker Songs
        if (remoteState.pickerSongs.isNotEmpty()) {
            // Header
            item {
                // The header and the list appear only while pickerSongs has entries.
                PickerSongsHeader(remoteState = remoteState)
            }

            // Songs List
            item {
                // The whole song list goes into a single entry, so the column lays it out as one
                // block rather than one entry per song.
                SongPickerItem(
                    pickerSongs = remoteState.pickerSongs,
                    remoteState = remoteState,
                    onSelectSong = onSelectSong
                )
            }
        }

        // Slide Grid
        if (remoteState.currentSlide != null) {
            item {
            }

            // Slide Grid
            item {
                // The strip is added only when the payload has a current slide.
                SlideGridSection(remoteState = remoteState, onGoToSlide = onGoToSlide)
            }
        }
    }
}

// Slide Grid
@Composable
fun SlideGridSection(
    remoteState: RemoteStatePayload,
    onGoToSlide: (Int) -> Unit
) {
    // -1 stands for no current slide and is the value compared against the next slide's index.
    val currentIndex = remoteState.currentSlide?.index ?: -1
    // The list holds at most two slides, with the current one first. For example, if the current
    // index is 4 and the next is 5, there are two cells; if the next is also 4, only one cell is
    // shown.
    val slides = buildList {
        remoteState.currentSlide?.let { add(it) }
        remoteState.nextSlide?.let {
            if (it.index != currentIndex) {
                add(it)
            }
        }
    }

    // Nothing is drawn when neither slide is present.
    if (slides.isNotEmpty()) {
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Here index is the position in this short list (0 or 1), not the slide's own index.
            // That is why currentIndex is passed separately.
            itemsIndexed(slides) { index, slide ->
                SlideGridCell(
                    slide = slide,
                    index = index,
                    currentIndex = currentIndex,
                    onGoToSlide = onGoToSlide
                )
            }
        }
    }
}
