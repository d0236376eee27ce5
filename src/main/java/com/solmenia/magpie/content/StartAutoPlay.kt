/*
 * Plays the non-blank audios in list order and marks each index through onUI. It polls until
 * model._playJob is null before moving to the next one. At the end it clears _autoPlayJob and
 * posts index -1.
 */
package com.solmenia.magpie.content

import com.solmenia.magpie.domain.UIEvent
import com.solmenia.magpie.utils.Constants

import kotlinx.coroutines.delay

private suspend fun startAutoPlay(model: PieViewModel, audios: List<Pair<Int, String>>) {
    for ((index, audio) in audios) {
        if (audio.isNotBlank()) {
            model.onUI(
                UIEvent.AudioPlayChanged(index, null, null)
            )
            // 播放音频
            model.startPlay(audio)
            // 等待当前音频播放结束
            while (model._playJob != null) {
                delay(Constants.AUTO_PLAY_INTERVAL)
            }
        }
    }
    model._autoPlayJob = null
    model.onUI(UIEvent.AudioPlayChanged(-1, null, null))
}
