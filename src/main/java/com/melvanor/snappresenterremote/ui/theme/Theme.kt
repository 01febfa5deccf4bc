/*
 * Builds a fixed dark Material 3 color scheme from the palette below, and SnapPresenterTheme
 * applies it to whatever composable content it wraps.
 */
package com.melvanor.snappresenterremote.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Dark theme palette
val BackgroundColor = Color(0xFF111111)
/**
 * The values are ARGB hex, and the leading FF makes every palette color fully opaque.
 */
val SurfaceColor = Color(0xFF1C1C1E)
val SurfaceVariantColor = Color(0xFF2C2C2E)
val OnSurfaceColor = Color(0xFFFFFFFF)
val OnSurfaceVariantColor = Color(0xFFAAAAAA)

/**
 * These accent colors are public, so screens can use them directly as well as through the scheme's
 * primary, tertiary and error slots.
 */
val AccentBlue = Color(0xFF007AFF)
val RedAlert = Color(0xFFFF3B30)
val GreenOnline = Color(0xFF34C759)
val YellowWarning = Color(0xFFFFCC00)

/**
 * Any slots not set here keep the defaults of darkColorScheme.
 */
private val DarkColorScheme = darkColorScheme(
    primary = AccentBlue,
    onPrimary = Color.White,
    primaryContainer = Color(0xFF003E80),
    onPrimaryContainer = Color(0xFFD6E4FF),
    secondary = Color(0xFF636366),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFF3A3A3C),
    onSecondaryContainer = Color(0xFFEEEEEE),
    tertiary = GreenOnline,
    onTertiary = Color.Black,
    background = BackgroundColor,
    onBackground = OnSurfaceColor,
    surface = SurfaceColor,
    onSurface = OnSurfaceColor,
    surfaceVariant = SurfaceVariantColor,
    onSurfaceVariant = OnSurfaceVariantColor,
    error = RedAlert,
    onError = Color.White,
    outline = Color(0xFF48484A),
)

/**
 * Only the color scheme is passed, so typography and shapes keep the MaterialTheme defaults.
 */
@Composable
fun SnapPresenterTheme(content: @Composable () -> Unit) {
    // Always use DarkColorScheme
    MaterialTheme(
        colorScheme = DarkColorScheme,
        content = content,
    )
}
