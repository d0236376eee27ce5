/*
 * Builds a new speaking exercise by drawing question indices from the messages, favoring questions
 * that scored lower in past exercises. Construction runs newExercise, which keeps the configured
 * indices that fall inside messages and totals each one's past scores with getQuestScore. It then
 * draws distinct indices through chooseIndices and wraps them in a SpeakingExercise whose scores
 * start at zero. When fewer than three indices remain, exercise is null.
 */
package com.solmenia.magpie.content.bot

import com.solmenia.magpie.utils.hasLetterChar
import com.solmenia.magpie.utils.hasUnicodeChar
import com.solmenia.magpie.utils.toStamp
import java.util.Date
import kotlin.math.max
import kotlin.math.pow
import kotlin.random.Random

class SpeakingBot(private val messages: Array<String>, private val config: SpeakingConfig, private val number: Int) {
    companion object {
        // Messages come in pairs; a pair is usable when the first has no letters and the reply is short plain text.
        fun getQuestIndices(messages: Array<String>, maxLength: Int): Array<Int> {
            return (messages.indices step 2).filter { !messages[it].hasLetterChar() && !messages[it + 1].hasUnicodeChar() && messages[it + 1].length <= maxLength }.toTypedArray()
        }

        // Weighted random pick without repetition; lower scored questions get higher weights.
        fun chooseIndices(questIndices: Array<Int>, questScore: Array<Float>, outNumber: Int): Array<Int> {
            val minScore = questScore.minOrNull() ?: 0f
            val maxScore = max(questScore.maxOrNull() ?: 1f, 1f)
            // Example: scores [0, 0.5, 1] give weights [1, 0.25, 0], so the top-scored question is
            // not drawn while others remain.
            // Equal scores of 1 or more leave no range, and every question weighs 1.
            val weights = questScore.map {
                if (maxScore > minScore) (1f - (it - minScore) / (maxScore - minScore)).pow(2) else 1f
            }.toTypedArray()

            val indices = questIndices.toMutableList()
            val scores = weights.toMutableList()
            val random = Random(System.currentTimeMillis())
            // At most as many indices as exist can be drawn, since each draw removes one.
            val realNumber = minOf(outNumber, questIndices.size)

            return Array(realNumber) {
                // Cumulative weights are rebuilt on each draw because the previous draw removed an
                // entry; weights [1, 0.25] give [1, 1.25].
                val totalWeight = scores.runningReduce { acc, f -> acc + f }.toTypedArray()
                var index = totalWeight.binarySearch(random.nextFloat() * totalWeight[totalWeight.size - 1])
                // A missed binarySearch returns -(insertionPoint) - 1, so this recovers the
                // insertion point; a target of 0.75 in [1, 1.25] gives position 0.
                if (index < 0) index = -index - 1
                // Removing from both lists keeps weights aligned with indices and stops a question
                // being drawn twice; the removed message index becomes the array element.
                scores.removeAt(index)
                indices.removeAt(index)
            }
        }
    }

    val exercise: SpeakingExercise? = newExercise()

    private fun getQuestScore(indices: Array<Int>): Pair<Array<Float>, Array<Int>> {
        val scoreArray = Array(indices.size) { 0f }
        val numbers = Array(indices.size) { 0 }
        // Maps each message index to its position, so scores from past exercises land in the
        // matching slot, and indices not listed are skipped.
        val indicesMap = indices.withIndex().associate { (listIndex, messageIndex) -> messageIndex to listIndex }

        for (exercise in config.exercises) {
            for (question in exercise.questions) {
                val listIndex = indicesMap[question.index]
                if (listIndex != null) {
                    scoreArray[listIndex] += question.score
                    numbers[listIndex]++
                }
            }
        }

        return Pair(scoreArray, numbers)
    }

    private fun newExercise(): SpeakingExercise? {
        val indices = config.questIndices.filter { it < messages.size }.toTypedArray()
        if (indices.size < 3) return null

        val (scores, _) = getQuestScore(indices)
        val chosenIndices = chooseIndices(indices, scores, number)

        return buildExercise(chosenIndices)
    }

    private fun buildExercise(indices: Array<Int>): SpeakingExercise {
        // The name numbers the exercise one past the count of exercises already stored in config.
        val name = "SE-${config.exercises.size + 1}"
        val date = Date().toStamp()!!
        val questions = indices.map { SpeakingQuestion(it, 0f) }.toTypedArray()

        return SpeakingExercise(name, date, 0f, questions)
    }
}
