/*
 * Builds one listening exercise from the config's quest indices that fall inside the messages.
 * Each index is scored by summing the scores of matching questions in past exercises, and
 * SpeakingBot.chooseIndices picks from these using the scores and number.
 */
package com.solmenia.magpie.content.bot

import com.solmenia.magpie.utils.toStamp
import java.util.Date

class ListeningBot(private val messages: Array<String>,
                   private val config: ListeningConfig,
                   private val number: Int) {

    /**
     * Built once at construction; null when the config has fewer than three quest indices within
     * the messages.
     */
    val exercise: ListeningExercise? = newExercise()

    private fun getQuestScore(indexIds: Array<Int>): Pair<Array<Float>, Array<Int>> {
        // Maps each quest index to its slot in indexIds, e.g. [3, 5, 7] gives {3→0, 5→1, 7→2}; a
        // duplicate id keeps its last slot.
        val indexPos = indexIds.withIndex().map { (pos, id) -> id to pos }.toMap()
        val scores = Array(indexIds.size) { 0f }
        val counters = Array(indexIds.size) { 0 }

        // Questions whose index is not among indexIds add nothing.
        config.exercises.forEach { exercise ->
            exercise.questions.forEach { question ->
                indexPos[question.index]?.let { index ->
                    scores[index] += question.score
                    counters[index] += 1
                }
            }
        }
        return scores to counters
    }

    private fun newExercise(): ListeningExercise? {
        // Indices at or past the end of messages are dropped.
        val indexes = config.questIndices.filter { it < messages.size }.toTypedArray()
        if (indexes.size < 3) {
            return null
        }
        val scores = getQuestScore(indexes).first
        val chosen = SpeakingBot.chooseIndices(indexes, scores, number)
        return buildExercise(chosen)
    }

    private fun buildExercise(indexes: Array<Int>): ListeningExercise {
        // The id is the count of stored exercises plus one, so two give "LE-3"; a null stamp
        // throws here.
        return ListeningExercise("LE-${config.exercises.size + 1}",
            Date().toStamp()!!, 0f, indexes.map { ListeningQuestion(it, 0f) }.toTypedArray())
    }

}
