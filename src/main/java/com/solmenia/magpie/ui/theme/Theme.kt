/*
 * Wraps content in a Material 3 theme with a light scheme: Purple40 primary, PurpleGrey40
 * secondary.
 */
package com.solmenia.magpie.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

@Composable
fun MagpieTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(primary = Purple40, secondary = PurpleGrey40),
        content = content
    )
}
