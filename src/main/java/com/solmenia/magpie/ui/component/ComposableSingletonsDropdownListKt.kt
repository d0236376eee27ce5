/*
 * Holds a preview lambda that renders DropdownList with six sample items, a 100 dp width and theme
 * colors, keeping the selected index in saveable state so it survives configuration changes such
 * as rotation.
 */
package com.solmenia.magpie.ui.component

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solmenia.magpie.ui.theme.buttonPurple
import com.solmenia.magpie.ui.theme.purple70
import com.solmenia.magpie.ui.theme.purple80

object ComposableSingletonsDropdownListKt {
  internal val preview: @Composable () -> Unit = {
      val items = listOf("Item 1", "Item 2", "Item 3", "Item 4", "Item 5", "Item 6")
      val (state, setState) = rememberSaveable { mutableIntStateOf(0) }
      val modifier = Modifier.width(100.dp)
      val buttonColor = buttonPurple
      val selectedColor = purple80
      val dividerColor = purple70
      val textColor = Color.White
      val fontSize = 16.sp
      // Both text-related colors are white.
      DropdownList(items, state, buttonColor, selectedColor, dividerColor, textColor, textColor, fontSize, modifier, { setState(it) })
   }
}
