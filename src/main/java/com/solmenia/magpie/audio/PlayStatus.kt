/*
 * Which audio is playing and its playback fraction, empty by default.
 */
package com.solmenia.magpie.audio

data class PlayStatus(
    val audio: String = "",
    val progress: Float = 0f,
)
