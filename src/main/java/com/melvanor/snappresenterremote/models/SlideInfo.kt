package com.melvanor.snappresenterremote.models

import kotlinx.serialization.Serializable

/**
 * Defaults let JSON missing these keys decode as empty text and index 0.
 */
@Serializable
data class SlideInfo(
    val title: String = "",
    val body: String = "",
    val index: Int = 0
)
