/*
 * Holds a serializable live-state snapshot with a default for every field, so a payload that omits
 * fields still decodes.
 */
package com.melvanor.snappresenterremote.models

import kotlinx.serialization.Serializable

/** Live state payload. */
@Serializable
data class RemoteStatePayload(
    val isLive: Boolean = false,
    val isBlackout: Boolean = false,
    val showTextOverlay: Boolean = true,
    val currentSlide: SlideInfo? = null,
    val nextSlide: SlideInfo? = null,
    val songTitle: String = "",
    val songs: List<SongSummary> = emptyList(),
    val setlist: List<SongSummary> = emptyList(),
    val setlistTitle: String = "",
    val ndiStreaming: Boolean = false,
) {
    /**
     * Uses the setlist whenever it has entries, otherwise all songs; as a getter without a backing
     * field, it is not serialized.
     */
    val pickerSongs: List<SongSummary>
        get() = if (setlist.isNotEmpty()) setlist else songs
}
