package com.melvanor.snappresenterremote.models

import kotlinx.serialization.Serializable

/**
 * A missing title, artist, id or first slide text in JSON decodes as an empty string.
 */
@Serializable
data class SongSummary(
    val title: String = "",
    val artist: String = "",
    val id: String = "",
    val firstSlide: String = ""
)
