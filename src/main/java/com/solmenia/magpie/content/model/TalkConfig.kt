/*
 * Holds serializable talk settings and exposes a shared default instance through its companion.
 */
package com.solmenia.magpie.content.model

import kotlinx.serialization.Serializable

@Serializable
data class TalkConfig(
        val vocalId: Int,
        val temperature: Float,
        val startIndex: Int,
        val echoIndex: Int,
        val hideText: Boolean,
) {

    companion object {
        /**
         * Preset with vocalId, startIndex and echoIndex at 0, temperature 0.7 and hideText false.
         */
        val default = TalkConfig(vocalId = 0, temperature = 0.7f, startIndex = 0, echoIndex = 0, hideText = false)
    }
}
