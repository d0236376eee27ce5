/*
 * Serializable listening settings: font size, text length limit, candidate question indices and
 * the exercises already made.
 */
package com.solmenia.magpie.content.bot

import kotlinx.serialization.Serializable

@Serializable
data class ListeningConfig(val fontSize: Float,
                           val maxTextLength: Int,
                           val questIndices: Array<Int>,
                           val exercises: Array<ListeningExercise>) {

    companion object {
        /**
         * Defaults to the odd indices 3 to 23 and no exercises.
         */
        val default = ListeningConfig(26f, 120, arrayOf(3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23), emptyArray())
    }
}
