/*
 * Publishes the elapsed share of Constants.WAIT_MAX_TIME after each interval. At the limit it
 * resets progress to 0, clears _waitJob and closes the chat.
 */
package com.solmenia.magpie.content

import com.solmenia.magpie.domain.UIEvent
import com.solmenia.magpie.utils.Constants

import kotlinx.coroutines.delay

internal suspend fun startWait(model: PieViewModel, millis: Long) {
    // 等待时间为10分钟
    delay(Constants.WAIT_INTERVAL)
    while (true) {
        // Elapsed time is read from nanoTime, so millis must come from that same clock.
        val interval = System.nanoTime() / 1000000 - millis
        if (interval >= Constants.WAIT_MAX_TIME) break
        model.onUI(UIEvent.WaitProgressChanged((interval.toFloat() / Constants.WAIT_MAX_TIME)))
        delay(Constants.WAIT_INTERVAL)
    }
    model.onUI(UIEvent.WaitProgressChanged(0f))

    model._waitJob = null
    model.userCloseChat()
}
