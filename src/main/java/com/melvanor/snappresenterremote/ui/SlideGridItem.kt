package com.melvanor.snappresenterremote.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp

import com.melvanor.snappresenterremote.models.RemoteStatePayload
import com.melvanor.snappresenterremote.models.SlideInfo
import com.melvanor.snappresenterremote.ui.theme.AccentBlue
import com.melvanor.snappresenterremote.ui.theme.SurfaceVariantColor

@Composable
internal fun SlideGridItem(
    remoteState: RemoteStatePayload,
    onGoToSlide: (Int) -> Unit
) {
    // Passes both arguments unchanged to SlideGridSection.
    SlideGridSection(remoteState, onGoToSlide)
}

/** Header of the song outline that SlideGridItem draws below it. */
@Composable
internal fun SongOutlineSection() {
    SectionHeader("Song Outline")
}

/**
 * Adds one 120×80 dp tile per slide to a lazy list. Tapping a tile passes that slide's own index
 * to onGoToSlide.
 */
fun LazyListScope.slideGridCells(
    items: List<SlideInfo>,
    currentIndex: Int,
    onGoToSlide: (Int) -> Unit,
) {
    // The list position is ignored. Highlighting and taps use info.index, so the list order need
    // not match slide numbering.
    itemsIndexed(items) { index, info ->
        SlideGridCell(info, index, currentIndex, onGoToSlide)
    }
}

/**
 * One slide tile: its thumbnail when it has one, else its title and text. index is the tile's
 * position in its row; the highlight compares the slide's own index with currentIndex.
 */
@Composable
internal fun SlideGridCell(
    slide: SlideInfo,
    @Suppress("UNUSED_PARAMETER") index: Int,
    currentIndex: Int,
    onGoToSlide: (Int) -> Unit
) {
    val isCurrent = slide.index == currentIndex
    Surface(
        modifier = Modifier
            .width(120.dp)
            .height(80.dp)
            .clickable { GoToSlideAction(onGoToSlide, slide) },
        shape = RoundedCornerShape(10.dp),
        color = if (isCurrent) AccentBlue else SurfaceVariantColor
    ) {
        Column(
            modifier = Modifier.fillMaxSize().padding(6.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (slide.thumbnailBase64 != null) {
                val bytes = Base64.decode(slide.thumbnailBase64, Base64.DEFAULT)
                // decodeByteArray returns null for bytes that are not a decodable image. The
                // tile is then left blank, without the text fallback.
                val bmp: Bitmap? = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                if (bmp != null) {
                    Image(
                        bitmap = bmp.asImageBitmap(),
                        contentDescription = slide.title,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            } else {
                SlideCardContent(slide, isCurrent)
            }
        }
    }
}
