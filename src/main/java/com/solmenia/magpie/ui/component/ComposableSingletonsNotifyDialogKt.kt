/*
 * Holds a preview lambda that shows NotifyDialog with the quit-app title and message string
 * resources.
 */
package com.solmenia.magpie.ui.component

import androidx.compose.runtime.Composable
import com.solmenia.magpie.R

object ComposableSingletonsNotifyDialogKt {
  internal val preview: @Composable () -> Unit = {
      NotifyDialog(R.string.title_quit_app, R.string.message_quit_app)
   }
}
