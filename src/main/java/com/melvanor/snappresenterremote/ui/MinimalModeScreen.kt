/*
 * Builds the minimal remote as one lazy list. The navigation row and the current slide come first,
 * then a "Recent Slides" header and one card per history entry. Each card shows "song · slide" and
 * a preview of the body. The whole screen scrolls as a single column with 12 dp between items.
 */
package com.melvanor.snappresenterremote.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.melvanor.snappresenterremote.models.RemoteStatePayload
import com.melvanor.snappresenterremote.models.SlideHistoryEntry
import com.melvanor.snappresenterremote.ui.theme.SurfaceColor

/**
 * Previous and Next, the current slide and the recent slides, newest first.
 */
@Composable
fun MinimalModeScreen(
    remoteState: RemoteStatePayload,
    slideHistory: List<SlideHistoryEntry>,
    onNext: () -> Unit,
    onPrevious: () -> Unit
) {
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
        contentPadding = PaddingValues(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The list's content lambda is not composable, so these two calls run in the list's scope
        // and add their items before the history items.
        MasterModeNavRow(onPrevious, onNext)
        MasterModeCurrentSlide(remoteState)
        if (slideHistory.isNotEmpty()) {
            // When history is empty, the header is left out too.
            item { SectionHeader("Recent Slides") }
            // Entries appear in the order they are given. Nothing is sorted here, so "newest
            // first" depends on how slideHistory is built.
            slideHistory.forEach { entry ->
                item {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        color = SurfaceColor
                    ) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Text(
                                "${entry.songTitle} · ${entry.slideTitle}",
                                style = MaterialTheme.typography.labelMedium,
                                color = MaterialTheme.colorScheme.onSurface
                            )
                            Text(
                                entry.bodyPreview,
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }
            }
        }
    }
}
