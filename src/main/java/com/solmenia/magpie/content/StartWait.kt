package com.solmenia.magpie.content

import com.solmenia.magpie.domain.UIEvent

import kotlinx.coroutines.delay

internal suspend fun startWait(model: PieViewModel, millis: Long) {
    // 等待时间为10分钟
    delay(1000)
    while (true) {
        // millis must come from the same clock, System.nanoTime() in ms. For example, 300000 ms
        // elapsed gives progress 0.5 of the 600000 ms limit.
        val interval = System.nanoTime() / 1000000 - millis
        if (interval >= 60000 * 10) break
        model.onUI(UIEvent.WaitProgressChanged((interval.toFloat() / (60000 * 10))))
        delay(1000)
    }
    model.onUI(UIEvent.WaitProgressChanged(0f))

    model._waitJob = null
    model.userCloseChat()
}
