/*
 * Holds a preview lambda that renders ListeningView for the default talk model, stretched to fill
 * the available space.
 */
package com.solmenia.magpie.screen.exercise

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.solmenia.magpie.content.model.TalkModel

object ComposableSingletonsListeningViewKt {
  internal val preview: @Composable () -> Unit = {
      val model = TalkModel.default
      // The first parameter keeps its default value.
      ListeningView(talk = model, onNext = {}, onFinish = {}, modifier = Modifier.fillMaxSize())
   }
}
