/*
 * Defines LoginTextSize, a fixed 16 sp size for Compose text.
 */
package com.solmenia.magpie.ui.theme

import androidx.compose.ui.unit.sp

val LoginTextSize = 16.sp
