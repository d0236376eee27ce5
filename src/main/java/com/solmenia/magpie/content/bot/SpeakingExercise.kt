/*
 * Serializable record of one speaking exercise: its name, date, score and questions.
 */
package com.solmenia.magpie.content.bot

import kotlinx.serialization.Serializable

@Serializable
data class SpeakingExercise(val name: String, val date: String, val score: Float, val questions: Array<SpeakingQuestion>)
