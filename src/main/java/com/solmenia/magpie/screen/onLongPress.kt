/*
 * Handles a long press by giving long-press haptic feedback, then opening the message menu through
 * the shared expanded state.
 */
package com.solmenia.magpie.screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

internal fun onLongPress (
		haptics: HapticFeedback, expanded: MutableState<Boolean>
) {
	haptics.performHapticFeedback(HapticFeedbackType.LongPress)
	expanded.value = true
}
