/*
 * Renders a slide's text as a title line above a short body preview, using onPrimary-based colors
 * when isActive is true and onSurface-based colors otherwise. The preview joins the body's first
 * two lines with a space and then clips the result to two rendered lines. For example, a body of
 * "Amazing grace\nHow sweet\nThe sound" shows "Amazing grace How sweet".
 */
package com.melvanor.snappresenterremote.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melvanor.snappresenterremote.models.SlideInfo

@Composable
internal fun SlideCardContent(
    slide: SlideInfo,
    isActive: Boolean
) {
    // SpaceBetween only moves the two texts apart when the column is given more height than they
    // need.
    Column(
        modifier = Modifier.padding(8.dp),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        Text(
            text = slide.title,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
            color = if (isActive) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // Preview of the first two lines of the slide body
        Text(
            text = slide.body.lines().take(2).joinToString(" "),
            style = MaterialTheme.typography.bodySmall,
            fontSize = 10.sp,
            color = if (isActive) MaterialTheme.colorScheme.onPrimary.copy(alpha = 0.8f) else MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}
