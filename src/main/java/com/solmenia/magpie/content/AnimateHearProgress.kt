/*
 * Adds model._hearStep to hearProgress after each interval and publishes it. On reaching 1 it
 * wraps to 0 and stops. A step of 0.25 emits 0.25, 0.5, 0.75, then 0.
 */
package com.solmenia.magpie.content

import com.solmenia.magpie.domain.UIEvent
import com.solmenia.magpie.utils.Constants

import kotlinx.coroutines.delay

internal suspend fun animateHearProgress(model: PieViewModel) {

    delay(Constants.HEAR_INTERVAL)
    while (true) {
        val value = (model.uiState.value.hearProgress + model._hearStep)
            .let { if (it < 1f) it else 0f }
        model.onUI(UIEvent.HearProgressChanged(value))
        if (value == 0f) break
        delay(Constants.HEAR_INTERVAL)
    }
}
