package com.solmenia.magpie.screen.exercise

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.solmenia.magpie.content.model.TalkModel

object ComposableSingletonsListeningViewKt {
  /**
   * Renders ListeningView from the default TalkModel, fills the available space and ignores every
   * callback.
   */
  internal val lambda2009728652: @Composable () -> Unit = {
      val model = TalkModel.getDefault()
      // The first parameter keeps its default value.
      ListeningView(status = model, onStatusChange = {}, onSpeakingStart = {}, modifier = Modifier.fillMaxSize())
   }
}
