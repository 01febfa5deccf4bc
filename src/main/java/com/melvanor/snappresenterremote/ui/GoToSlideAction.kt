/*
 * Passes the slide's own index field to the onGoToSlide callback.
 */
package com.melvanor.snappresenterremote.ui

import com.melvanor.snappresenterremote.models.SlideInfo

internal fun GoToSlideAction(
    onGoToSlide: (Int) -> Unit,
    slide: SlideInfo
) {
    onGoToSlide(slide.index)
}
