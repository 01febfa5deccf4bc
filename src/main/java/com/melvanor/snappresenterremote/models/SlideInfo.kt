package com.melvanor.snappresenterremote.models

import kotlinx.serialization.Serializable

/**
 * Defaults let JSON missing these keys decode as empty text, index 0 and no thumbnail.
 */
@Serializable
data class SlideInfo(
    val title: String = "",
    val body: String = "",
    val index: Int = 0,
    val thumbnailBase64: String? = null
)
