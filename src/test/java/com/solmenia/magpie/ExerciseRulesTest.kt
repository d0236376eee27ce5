/*
 * Exercise rules checked apart from the UI. SpeakingBot.chooseIndices draws questions from the
 * held indices, weighted by past scores. levenshteinNormalized turns edit distance into a rating
 * from 0 to 1. The view model routes rating events to whichever exercise the current mode selects.
 * The last test launches the activity only to reach the view model and then drives it through onUI
 * events.
 */
package com.solmenia.magpie

import android.os.Looper
import com.solmenia.magpie.content.bot.SpeakingBot
import com.solmenia.magpie.content.model.TalkHistory
import com.solmenia.magpie.domain.UIEvent
import com.solmenia.magpie.utils.Storage
import com.solmenia.magpie.utils.levenshteinNormalized
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExerciseRulesTest {
    @Test
    fun chooseIndicesPicksDistinctQuestionsNoMoreThanAskedOrHeld() {
        val held = arrayOf(3, 5, 7, 9)
        // The draw is random, so each property is checked over 20 runs.
        repeat(20) {
            val some = SpeakingBot.chooseIndices(held, arrayOf(0f, 0f, 0f, 0f), 3)
            assertEquals(3, some.distinct().size)
            assertTrue(held.toList().containsAll(some.toList()))
            // Asking for 20 of 4 returns all 4, each once, whatever their scores.
            assertEquals(held.toList(), SpeakingBot.chooseIndices(held, arrayOf(0f, 0.5f, 1f, 2f), 20).sorted())
            // Every question answered perfectly before: equal scores of 1
            assertEquals(held.toList(), SpeakingBot.chooseIndices(held, arrayOf(1f, 1f, 1f, 1f), 4).sorted())
            // The best-scored question is not drawn while others remain
            assertFalse(9 in SpeakingBot.chooseIndices(held, arrayOf(0f, 0.5f, 0.5f, 1f), 3))
        }
    }

    @Test
    fun ratingIsOneMinusTheShareOfEdits() {
        // Bands of rating × 5: 0 no match, 1 perfect, the rest by fifths
        assertEquals(1f, levenshteinNormalized("Thank you.", "Thank you."))
        assertEquals(0f, levenshteinNormalized("(voice, 0 bytes)", "Hmm."))
        // An empty answer against a four-letter solution takes 4 edits over a length of 4, which
        // gives 0.
        assertEquals(0f, levenshteinNormalized("", "Hmm."))
        // Turning kitten into sitting takes 3 edits over the longer length, 7, so the rating is 1
        // - 3/7 = 4/7. Swapping the arguments gives the same value.
        assertEquals(4f / 7, levenshteinNormalized("kitten", "sitting"), 1e-6f)
        assertEquals(4f / 7, levenshteinNormalized("sitting", "kitten"), 1e-6f)
        // One changed character over a length of 10 gives 1 - 1/10 = 0.9.
        assertEquals(0.9f, levenshteinNormalized("Thank you!", "Thank you."), 1e-6f)
        // Two deletions over a length of 4 give 1 - 2/4 = 0.5.
        assertEquals(0.5f, levenshteinNormalized("abcd", "ab"), 1e-6f)
        // Three substitutions over a length of 4 give 1 - 3/4 = 0.25.
        assertEquals(0.25f, levenshteinNormalized("abcd", "xbyz"), 1e-6f)
    }

    @Test
    fun ratingsAddUpOnTheActiveExerciseOnly() {
        Storage.setFilesDir(RuntimeEnvironment.getApplication(), 0u)
        Storage.saveHistory(TalkHistory(
            arrayOf("大漠孤烟直", "The desert smoke rises straight.", "嗯", "Hmm.", "没有声音", "No sound.", "哈哈", "Haha!"),
            arrayOf("2025-02-12_10:00:00", "", "2025-02-12_10:01:00", "", "2025-02-12_10:02:00", "", "2025-02-12_10:03:00", "")))
        lateinit var activity: MainActivity
        launchMainActivity().onActivity { activity = it }
        shadowOf(Looper.getMainLooper()).idle()
        val model = activity.viewMdl
        // The limit of 20 is more than is held. With four pairs, the answers at 3, 5 and 7 are the
        // quest indices, so each exercise gets three questions.
        assertTrue(model.createSpeaking(20))
        assertTrue(model.createListening(20))
        // Mode 0 rates nothing
        model.onUI(UIEvent.ExerciseRatingChanged(0, 1f))
        model.onUI(UIEvent.ExerciseModeChanged(1u))
        model.onUI(UIEvent.ExerciseRatingChanged(0, 0.5f))
        // Ratings are stored by question position, 0 to 2, within the active exercise.
        model.onUI(UIEvent.ExerciseRatingChanged(2, 0.25f))
        model.onUI(UIEvent.ExerciseModeChanged(2u))
        model.onUI(UIEvent.ExerciseRatingChanged(1, 1f))
        with(model.speaking.value!!) {
            // The score is the sum of its questions' ratings: 0.5 + 0.25 = 0.75.
            assertEquals(0.75f, score)
            assertEquals(listOf(0.5f, 0f, 0.25f), questions.map { it.score })
        }
        with(model.listening.value!!) {
            // Listening got only position 1's rating. The mode 1 ratings stayed with speaking, and
            // the rating sent in mode 0 went to neither exercise.
            assertEquals(1f, score)
            assertEquals(listOf(0f, 1f, 0f), questions.map { it.score })
        }
    }
}
