/*
 * Serializable record pairing a question's index with the score it received.
 */
package com.solmenia.magpie.content.bot

import kotlinx.serialization.Serializable

@Serializable
data class ListeningQuestion(val index: Int, val score: Float)
