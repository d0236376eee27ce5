/*
 * Composable function object that renders the activity's TopScreen composable.
 */
package com.solmenia.magpie

import androidx.compose.runtime.Composable

class StartupContent(private val activity: MainActivity) {
    @Composable
    operator fun invoke() {
        activity.TopScreen()
    }
}
