/*
 * Collects press interactions for the record button. There is no long-press timer here. Press
 * checks the assistant, hearProgress and the mode before it stops playback and calls onStartRec.
 * speakPressed records that a recording was started. Release and Cancel act only when it is set:
 * Release ends the recording and may send the voice, while Cancel only ends it.
 */
package com.solmenia.magpie.screen

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState
import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.domain.UIEvent
import com.solmenia.magpie.utils.Constants
import kotlinx.coroutines.flow.FlowCollector

/**
 * 录音按钮：按下开始录音，松开结束录音并发送语音，取消则只结束录音。
 */
internal class TalkChatBoxSpeakCollector(
    private val viewMdl: PieViewModel,
    private val serverUnavailable: String,
    private val serverBusy: String,
    private val chatNotStartMessage: String,
    private val onStartRec: () -> Unit,
    private val onEndRec: () -> Boolean,
    private val onSendVoice: () -> Unit,
    private val speakPressed: MutableState<Boolean>,
) : FlowCollector<Interaction> {
    /**
     * The state is read per interaction, so Release decides using the mode current at release
     * time.
     */
    override suspend fun emit(interaction: Interaction) {
        val state = viewMdl.uiState.value
        when (interaction) {
            is PressInteraction.Press -> {
                // Order of checks: assistant off gives serverUnavailable, then any nonzero
                // hearProgress gives serverBusy, and only an exact 0f continues.
                if (!viewMdl.isAsstOn) {
                    viewMdl.onUI(UIEvent.InfoMessageChanged(serverUnavailable, Constants.INFO_MSG_TIMEOUT))
                } else if (state.hearProgress == 0f) {
                    // Mode 0u needs chat on. Modes 1u and 2u need exerciseAnswer to be null. Any
                    // other mode returns silently without recording.
                    when (state.exerciseMode) {
                        0u -> {
                            if (!viewMdl.isChatOn) {
                                viewMdl.onUI(
                                    UIEvent.InfoMessageChanged(chatNotStartMessage, Constants.INFO_MSG_TIMEOUT),
                                )
                                return
                            }
                        }
                        1u,
                        2u -> {
                            if (state.exerciseAnswer != null) return
                        }
                        else -> return
                    }
                    // Playback is stopped before recording starts.
                    if (viewMdl.isPlaying) viewMdl.stopPlay()
                    // Set before onStartRec. A rejected Press leaves this false, so its later
                    // Release or Cancel is ignored.
                    speakPressed.value = true
                    onStartRec()
                } else {
                    viewMdl.onUI(UIEvent.InfoMessageChanged(serverBusy, Constants.INFO_MSG_TIMEOUT))
                }
            }
            is PressInteraction.Release -> {
                // This guard stops a Release whose Press was rejected from ending or sending
                // anything.
                if (speakPressed.value) {
                    speakPressed.value = false
                    // A false result from onEndRec means nothing is sent. The when has no else
                    // branch, so a mode other than 0u, 1u or 2u at release also sends nothing.
                    if (onEndRec()) {
                        when (state.exerciseMode) {
                            0u ->
                                if (!viewMdl.isTalkReady) {
                                    viewMdl.onUI(
                                        UIEvent.InfoMessageChanged(serverUnavailable, Constants.INFO_MSG_TIMEOUT),
                                    )
                                } else {
                                    onSendVoice()
                                }
                            1u,
                            2u ->
                                onSendVoice()
                        }
                    }
                }
            }
            is PressInteraction.Cancel -> {
                if (speakPressed.value) {
                    speakPressed.value = false
                    // The result is discarded, so Cancel never sends voice.
                    onEndRec()
                }
            }
        }
    }
}
