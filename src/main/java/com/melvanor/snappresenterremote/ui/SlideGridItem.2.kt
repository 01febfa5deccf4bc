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
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.melvanor.snappresenterremote.models.SlideInfo
import com.melvanor.snappresenterremote.ui.theme.accentBlue
import com.melvanor.snappresenterremote.ui.theme.surfaceVariantColor

/**
 * Adds one 120×80 dp tile per slide to a lazy list. Tapping a tile passes that slide's own index
 * to onGoToSlide.
 */
fun LazyListScope.items(
    items: List<SlideInfo>,
    currentIndex: Int,
    onGoToSlide: (Int) -> Unit,
) {
    // The list position is ignored. Highlighting and taps use info.index, so the list order need
    // not match slide numbering.
    itemsIndexed(items) { _, info ->
        val isCurrent = info.index == currentIndex
        Surface(
            modifier = Modifier
                .width(120.dp)
                .height(80.dp)
                .clickable { onGoToSlide(info.index) },
            shape = RoundedCornerShape(10.dp),
            color = if (isCurrent) accentBlue else surfaceVariantColor
        ) {
            Column(
                modifier = Modifier.fillMaxSize().padding(6.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                if (info.thumbnailBase64 != null) {
                    val bytes = Base64.decode(info.thumbnailBase64, Base64.DEFAULT)
                    // decodeByteArray returns null for bytes that are not a decodable image. The
                    // tile is then left blank, without the number fallback.
                    val bmp: Bitmap? = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    if (bmp != null) {
                        Image(
                            bitmap = bmp.asImageBitmap(),
                            contentDescription = info.title,
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                } else {
                    Text(
                        text = "${info.index + 1}",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color.White
                    )
                    // The title only appears in the text fallback. With a thumbnail it serves only
                    // as the image's content description.
                    if (!info.title.isNullOrEmpty()) {
                        Text(
                            text = info.title,
                            fontSize = 9.sp,
                            color = Color(0xFFAAAAAA),
                            maxLines = 1
                        )
                    }
                }
            }
        }
    }
}
