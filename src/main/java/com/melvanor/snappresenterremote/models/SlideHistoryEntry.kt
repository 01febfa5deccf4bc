/*
 * A data class, so two entries are equal when all three strings match.
 */
package com.melvanor.snappresenterremote.models

data class SlideHistoryEntry(
    val songTitle: String,
    val slideTitle: String,
    val bodyPreview: String
)
