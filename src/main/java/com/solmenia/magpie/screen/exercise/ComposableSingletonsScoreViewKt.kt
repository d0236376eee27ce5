/*
 * Holds a preview lambda that renders ScoreView stretched to fill all available space, passing
 * nothing but a modifier.
 */
package com.solmenia.magpie.screen.exercise

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object ComposableSingletonsScoreViewKt {
  internal val preview: @Composable () -> Unit = {
      ScoreView(modifier = Modifier.fillMaxSize())
   }
}
