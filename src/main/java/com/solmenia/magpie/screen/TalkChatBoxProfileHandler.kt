/*
 * Handles presses on the profile control. A tap in mode 0u sends ToggleHideText. A long press in
 * mode 0u gives haptic feedback, then sets hideExpanded if chat is on or calls onProfile if it is
 * off. The isLongClick flag passes the long-press result from Press to Release, so the tap action
 * is skipped after a long hold.
 */
package com.solmenia.magpie.screen

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.domain.UIEvent
import com.solmenia.magpie.utils.Constants
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

internal class TalkChatBoxProfileHandler(
    private val viewMdl: PieViewModel,
    private val isLongClick: Ref.BooleanRef,
    private val haptics: HapticFeedback,
    private val onProfile: () -> Unit,
    private val hideExpanded: MutableState<Boolean>,
) {
    suspend fun handle(interaction: Interaction) {
        // This is a snapshot. The mode checked after the delay is the one from press time.
        val state = viewMdl.uiState.value
        when (interaction) {
            is PressInteraction.Press -> {
                // Reset so that only a press whose delay finishes counts as long.
                isLongClick.element = false
                // 按住 700ms 视为长按
                delay(Constants.SWITCH_LONG_PRESS_TIME)
                // The flag is set even when the mode is not 0u. A long hold in another mode
                // therefore does nothing at all: no haptic feedback, and no action on Release.
                isLongClick.element = true
                if (state.exerciseMode == 0u) {
                    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                    if (viewMdl.isChatOn) {
                        // This handler only ever sets hideExpanded to true; it never sets it back
                        // to false.
                        hideExpanded.value = true
                    } else {
                        onProfile()
                    }
                }
            }
            is PressInteraction.Release -> {
                // Release sees false only if the delay was cancelled or is still pending when
                // Release is handled.
                if (!isLongClick.element && state.exerciseMode == 0u) {
                    viewMdl.onUI(UIEvent.ToggleHideText)
                }
            }
            is PressInteraction.Cancel -> isLongClick.element = false
        }
    }
}
