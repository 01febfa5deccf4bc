/*
 * Adds a single lazy-list item that shows CurrentSlideCard for the given state, passing false as
 * its second argument.
 */
package com.melvanor.snappresenterremote.ui

import com.melvanor.snappresenterremote.models.RemoteStatePayload

internal fun androidx.compose.foundation.lazy.LazyListScope.MasterModeCurrentSlide(remoteState: RemoteStatePayload) {
    item {
        CurrentSlideCard(
            remoteState,
            false
        )
    }
}
