/*
 * Serializable record of a named, dated, scored listening exercise and its questions.
 */
package com.solmenia.magpie.content.bot

import kotlinx.serialization.Serializable

@Serializable
data class ListeningExercise(val name: String, val date: String, val score: Float, val questions: Array<ListeningQuestion>)
