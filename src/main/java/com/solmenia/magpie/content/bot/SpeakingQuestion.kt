/*
 * Pairs an integer index with a float score, serializable through kotlinx.serialization.
 */
package com.solmenia.magpie.content.bot

import kotlinx.serialization.Serializable

@Serializable
data class SpeakingQuestion(val index: Int, val score: Float)
