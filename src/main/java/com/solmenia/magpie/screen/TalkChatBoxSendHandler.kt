/*
 * Handles the send button. A long press gives haptic feedback and sets sendExpanded. A tap runs a
 * fixed chain of checks and shows the message for the first one that fails. If every check passes
 * and the talk is ready, it passes the current chat text to onSendText and clears the input.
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

internal class TalkChatBoxSendHandler(
    private val viewMdl: PieViewModel,
    private val isLongClick: Ref.BooleanRef,
    private val haptics: HapticFeedback,
    private val serverUnavailable: String,
    private val chatNotStartMessage: String,
    private val serverBusy: String,
    private val onSendText: (String) -> Unit,
    private val emptyMessage: String,
    private val sendExpanded: MutableState<Boolean>,
) {
    suspend fun handle(interaction: Interaction) {
        // The state is read when each interaction arrives, so Release sends the chatText present
        // at release time.
        val value = viewMdl.uiState.value
        when (interaction) {
            is PressInteraction.Press -> {
                isLongClick.element = false
                // 按住 700ms 视为长按
                delay(Constants.SWITCH_LONG_PRESS_TIME)
                isLongClick.element = true
                // Unlike the other button handlers, a long press here does not depend on the mode
                // or on the assistant state.
                haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                sendExpanded.value = true
            }
            is PressInteraction.Release -> {
                if (!isLongClick.element) {
                    // The checks are ordered and the first match wins. Example: the text is "hi",
                    // the assistant and chat are on, and hearProgress is 0.4f. The busy message is
                    // shown and nothing is sent. Blank text is reported first, even when the
                    // server is also unavailable.
                    when {
                        value.chatText.isBlank() ->
                            viewMdl.onUI(UIEvent.InfoMessageChanged(emptyMessage, Constants.INFO_MSG_TIMEOUT))
                        !viewMdl.isAsstOn ->
                            viewMdl.onUI(UIEvent.InfoMessageChanged(serverUnavailable, Constants.INFO_MSG_TIMEOUT))
                        !viewMdl.isChatOn ->
                            viewMdl.onUI(UIEvent.InfoMessageChanged(chatNotStartMessage, Constants.INFO_MSG_TIMEOUT))
                        value.hearProgress != 0f ->
                            viewMdl.onUI(UIEvent.InfoMessageChanged(serverBusy, Constants.INFO_MSG_TIMEOUT))
                        // If no earlier case matched and isTalkReady is false, the tap does
                        // nothing and shows no message.
                        viewMdl.isTalkReady -> {
                            onSendText(value.chatText)
                            // Clearing the input after the call is harmless, because onSendText
                            // already received the text taken from the snapshot.
                            viewMdl.onUI(UIEvent.ChatTextChanged(""))
                        }
                    }
                }
            }
            is PressInteraction.Cancel -> isLongClick.element = false
        }
    }
}
