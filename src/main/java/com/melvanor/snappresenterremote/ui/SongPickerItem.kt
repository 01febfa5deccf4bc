/*
 * Draws song-picker pieces: a section header, a header that names the setlist or falls back to
 * "Songs", and a vertical list of clickable song cards. Each card is highlighted when its title
 * equals remoteState.songTitle, and a click passes the song's id to onSelectSong.
 */
package com.melvanor.snappresenterremote.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melvanor.snappresenterremote.models.RemoteStatePayload
import com.melvanor.snappresenterremote.models.SongSummary
import com.melvanor.snappresenterremote.ui.theme.AccentBlue
import com.melvanor.snappresenterremote.ui.theme.SurfaceColor

/** The title over a section of a mode screen. */
@Composable
internal fun SectionHeader(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.SemiBold,
        color = MaterialTheme.colorScheme.onSurface
    )
}

/** The setlist's title when the setlist has entries, else "Songs". */
@Composable
internal fun PickerSongsHeader(remoteState: RemoteStatePayload) {
    // An empty setlist shows "Songs" even when setlistTitle is set, and a non-empty setlist shows
    // setlistTitle as it is, even when that title is empty.
    SectionHeader(if (remoteState.setlist.isNotEmpty()) remoteState.setlistTitle else "Songs")
}

@Composable
internal fun SongPickerItem(
    pickerSongs: List<SongSummary>,
    remoteState: RemoteStatePayload,
    onSelectSong: (String) -> Unit
) {
    // All cards are composed at once, because this is a plain Column and not a lazy list.
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // An empty pickerSongs leaves an empty column, and every song whose title equals songTitle
        // is highlighted, so matching titles light up together.
        pickerSongs.forEach { song ->
            // The song currently shown on the presenter is matched by title
            val isSelected = song.title == remoteState.songTitle
            // The selected tint is AccentBlue at 20% opacity, lighter than the solid AccentBlue
            // that marks the current tile in the slide grid.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onSelectSong(song.id) },
                shape = RoundedCornerShape(8.dp),
                color = if (isSelected) AccentBlue.copy(alpha = 0.2f) else SurfaceColor
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text(
                        text = song.title,
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.Bold,
                        color = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // firstSlide shows as a preview of up to two lines under the title, at a fixed
                    // 10sp size with no typography style.
                    Text(
                        text = song.firstSlide,
                        fontSize = 10.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}
