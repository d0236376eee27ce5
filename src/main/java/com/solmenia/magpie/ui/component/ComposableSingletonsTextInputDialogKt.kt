/*
 * Holds two composable lambdas: a preview of TextInputDialog built from the forget-password title
 * and message resources, and a reusable close icon.
 */
package com.solmenia.magpie.ui.component

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solmenia.magpie.R
import com.solmenia.magpie.ui.theme.iconGreen

object ComposableSingletonsTextInputDialogKt {
  internal val preview: @Composable () -> Unit = {
      TextInputDialog(R.string.title_forget_password, R.string.message_forget_password)
   }

  /**
   * Draws a 30 dp outlined close icon tinted iconGreen; the null content description gives it no
   * spoken label for accessibility services.
   */
  internal val closeIcon: @Composable () -> Unit = {
      Icon(Icons.Outlined.Close, null, Modifier.size(30.dp), iconGreen)
   }
}
