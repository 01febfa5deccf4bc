package com.melvanor.snappresenterremote.models

import kotlinx.serialization.Serializable

/**
 * A missing title or artist in JSON decodes as an empty string.
 */
@Serializable
data class SongSummary(
    val title: String = "",
    val artist: String = ""
)
