/*
 * Holds serializable speaking settings (font size, text length cap, quest indices and exercises),
 * plus a default instance.
 */
package com.solmenia.magpie.content.bot

import kotlinx.serialization.Serializable

@Serializable
data class SpeakingConfig(
    val fontSize: Float,
    val maxTextLength: Int,
    val questIndices: Array<Int>,
    val exercises: Array<SpeakingExercise>
) {
    companion object {
        /**
         * The default's quest indices are the odd numbers from 3 to 23, and it has no exercises.
         */
        val default = SpeakingConfig(
            fontSize = 26f,
            maxTextLength = 120,
            questIndices = arrayOf(3,5,7,9,11,13,15,17,19,21,23),
            exercises = arrayOf()
        )
    }
}
