/*
 * Handles presses on the chat toggle button. A short tap in mode 0u sends ToggleUseVoice. Holding
 * the button past SWITCH_LONG_PRESS_TIME sets the shared isLongClick flag, so the Release that
 * follows skips the tap action. It then acts according to the mode and writes the outcome to
 * switchExpanded. The only path that sets switchExpanded to true is: assistant on, mode 0u and
 * chat off.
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

internal class TalkChatBoxChatToggleHandler(
    private val viewMdl: PieViewModel,
    private val isLongClick: Ref.BooleanRef,
    private val haptics: HapticFeedback,
    private val onChat: (Boolean) -> Unit,
    private val onSpeaking: (Boolean) -> Unit,
    private val onListening: (Boolean) -> Unit,
    private val switchExpanded: MutableState<Boolean>,
) {
    /**
     * The UI state is read once, on entry. After the delay, the Press branch still checks the mode
     * from when the press began, while isAsstOn and isChatOn are read live.
     */
    suspend fun handle(interaction: Interaction) {
        val state = viewMdl.uiState.value
        when (interaction) {
            is PressInteraction.Press -> {
                // Cleared first, so a Release sees a tap unless this delay runs to completion.
                isLongClick.element = false
                // 按住 700ms 视为长按
                delay(Constants.SWITCH_LONG_PRESS_TIME)
                // Reached only if the delay was not cancelled. Setting the flag here makes the
                // later Release skip ToggleUseVoice.
                isLongClick.element = true
                // Example: the assistant is on and the mode is 1u. The branch gives haptic
                // feedback, calls onSpeaking(false) and yields false. With the assistant off, it
                // yields false with no haptic feedback.
                val expanded = if (viewMdl.isAsstOn) {
                    when (state.exerciseMode) {
                        0u -> {
                            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                            if (viewMdl.isChatOn) {
                                onChat(false)
                                false
                            } else {
                                true
                            }
                        }
                        1u -> {
                            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                            onSpeaking(false)
                            false
                        }
                        2u -> {
                            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                            onListening(false)
                            false
                        }
                        else -> false
                    }
                } else {
                    false
                }
                // Every completed long press writes this value, so a long press that yields false
                // collapses a switch that was already expanded.
                switchExpanded.value = expanded
            }
            is PressInteraction.Release -> {
                // Short taps count only in mode 0u; in the other modes Release does nothing.
                if (!isLongClick.element && state.exerciseMode == 0u) {
                    viewMdl.onUI(UIEvent.ToggleUseVoice)
                }
            }
            is PressInteraction.Cancel -> isLongClick.element = false
        }
    }
}
