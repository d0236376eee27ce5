/*
 * End-to-end tests of the speaking and listening exercises, driven through the UI against the stub
 * server rule. startWithHistory seeds an account, a history of echo pairs and a 64-byte clip per
 * answer, launches the app and waits for login. switchTo opens an exercise from the option
 * button's long-press menu, and answerByVoice answers through the talk button. Timing comes from
 * the main looper: waitFor polls in real time for work on other threads, while idleFor advances
 * the clock for delayed clips and bars. Each test ends by checking the score on screen and what
 * Storage saved.
 */
package com.solmenia.magpie

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.content.model.TalkHistory
import com.solmenia.magpie.utils.Storage
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A phone's screen holds the exercise's cards and buttons
@Config(qualifiers = "w411dp-h891dp")
@RunWith(RobolectricTestRunner::class)
class ExerciseJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * The server rule starts before each test body, so savedAccount in startWithHistory and the
     * voice answers both reach a running server.
     */
    @get:Rule
    val server = StubServerRule()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so every use fetches the shadow of the current main looper.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    // No file is recorded under Robolectric, so the voice goes out empty and the stand-in answers
    // with this note of its size.
    private val note = "(voice, 0 bytes)"
    // Echo-style pairs (an ask with no letters, its short plain echo). The default quest indices
    // (3, 5, 7, …) fall on the last three answers; one of them is the note, the others share no
    // character with it.
    private val pairs = listOf(
        "大漠孤烟直" to "The desert smoke rises straight.", "嗯" to "Hmm.", "没有声音" to note, "哈哈" to "Haha!")

    /** Signed in with [count] pairs of history and their answers' voices; the view model once logged in. */
    private fun startWithHistory(count: Int): PieViewModel {
        // The account is registered first because its id picks where Storage writes the history
        // and clips below; the launch then logs that same account in.
        Storage.setFilesDir(app, savedAccount())
        val used = pairs.take(count)
        // Messages alternate ask and answer. Each ask gets a stamp whose minute digit is its pair
        // index (0..3), and each answer gets an empty stamp, so both arrays have the same length.
        Storage.saveHistory(TalkHistory(used.flatMap { listOf(it.first, it.second) }.toTypedArray(),
            used.indices.flatMap { listOf("2025-02-12_10:0$it:00", "") }.toTypedArray()))
        // There is one clip per answer, numbered from 1. The pair at index i therefore has
        // audioName(i + 1), which the tests compare against.
        used.indices.forEach { File(Storage.audioPath(Storage.audioName(it + 1))).writeBytes(ByteArray(64)) }
        lateinit var activity: MainActivity
        launchMainActivity().onActivity { activity = it }
        waitFor { activity.viewMdl.isAsstOn }
        return activity.viewMdl
    }

    private fun waitFor(condition: () -> Boolean) {
        // This makes up to 200 polls, 25 ms apart, about five seconds in all. The final assertion
        // turns a timeout into a test failure instead of a silent return.
        repeat(200) { if (condition()) return; Thread.sleep(25); looper.idle() }
        assertTrue(condition())
    }

    /** The switch menu: a long press on the option button while the chat is off. */
    private fun switchTo(item: String) {
        // The press is held for a full second, past the long-press wait, so the menu opens instead
        // of a click.
        compose.onNodeWithContentDescription("Button option").performTouchInput { longClick(durationMillis = 1000) }
        compose.onNodeWithText(item).performClick()
    }

    private fun closeThroughDialog(title: Int) {
        compose.onNodeWithContentDescription("Button option").performTouchInput { longClick(durationMillis = 1000) }
        // The close dialog's title must be showing before the confirm. This proves the long press
        // reached the open exercise and not the switch menu.
        assertTrue(compose.screenTexts().contains(app.getString(title)))
        compose.onNodeWithText(app.getString(R.string.confirm)).performClick()
    }

    /** Holds the talk button past the recorder's 500 ms minimum, releases it and waits for the answer. */
    private fun answerByVoice(model: PieViewModel) {
        // Each answer must start with no answer recorded; otherwise the wait at the end would
        // return at once on the previous answer.
        assertNull(model.uiState.value.exerciseAnswer)
        // The button's text hides while it is held, so the button is followed by its node id
        val id = compose.onNodeWithText(app.getString(R.string.voice_text_hint)).fetchSemanticsNode().id
        val button = compose.onNode(SemanticsMatcher("talk button") { n: SemanticsNode -> n.id == id })
        button.performTouchInput { down(center) }
        // This is a real sleep, not a looper idle, so the hold outlasts the 500 ms minimum in wall
        // time.
        Thread.sleep(600)
        button.performTouchInput { up() }
        waitFor { model.uiState.value.exerciseAnswer != null }
    }

    /** The pair whose text (ask or answer, by [side]) the current question card shows. */
    private fun shownPair(side: (Pair<String, String>) -> String): Int {
        val texts = compose.screenTexts()
        // The first pair whose chosen side is on screen wins; the result is -1 if none is showing.
        return pairs.indexOfFirst { side(it) in texts }
    }

    @Test
    fun speakingRunsThroughItsQuestionsToTheScoreAndIsSaved() {
        val model = startWithHistory(4)
        switchTo("Speaking")
        // Three questions are drawn, so the counter starts at 1 of 3.
        assertTrue(compose.screenTexts().contains("1 / 3"))
        val asked = mutableListOf<Int>()
        repeat(3) { n ->
            val pair = shownPair { it.first }
            asked += pair
            answerByVoice(model)
            val texts = compose.screenTexts()
            // The voice answer is echoed back as the note. Only the pair whose answer is the note
            // gets rating_message_f; the other solutions share no character with it and get
            // rating_message_z.
            assertTrue(texts.contains(note))
            assertTrue(texts.contains(app.getString(
                if (pairs[pair].second == note) R.string.rating_message_f else R.string.rating_message_z)))
            // The solution's clip plays again after the answer
            looper.idleFor(Duration.ofMillis(100))
            // Clips are named by pair index + 1, so the clip that plays identifies the question's
            // own solution.
            assertEquals(Storage.audioName(pair + 1), model.uiState.value.audioName)
            // The clip ends and the hearing bar runs out before the next question
            looper.idleFor(Duration.ofMillis(1500))
            compose.onNodeWithContentDescription("Next question").performClick()
            // The counter shows the next question's number, n + 2. The last answer leads to the
            // score instead.
            if (n < 2) assertTrue(compose.screenTexts().contains("${n + 2} / 3"))
        }
        // The list is sorted because the draw order is random. The asked pairs are 1, 2 and 3,
        // whose answers sit at message indices 3, 5 and 7.
        assertEquals(listOf(1, 2, 3), asked.sorted())
        // One perfect answer of three
        val score = compose.screenTexts()
        // One perfect rating out of three questions shows as 33.
        assertTrue(score.containsAll(listOf("SE-1", "33", app.getString(R.string.score_message_3))))
        compose.onNodeWithContentDescription("Next question").performClick()
        // After the score, Next goes back to the chat list, where the last answer shows again.
        assertTrue(compose.screenTexts().contains(pairs.last().second))
        val saved = Storage.loadSpeakingConfig()!!.exercises.single()
        // The saved score is the sum of the question ratings, 1 here, not the 33 shown on screen.
        assertEquals(1f, saved.score)
        assertEquals(listOf(3, 5, 7), saved.questions.map { it.index }.sorted())
        // Index 5 is the third pair's answer, the note, and it is the only perfect rating.
        assertEquals(1f, saved.questions.single { it.index == 5 }.score)
    }

    @Test
    fun listeningPlaysEachClipRatesTheAnswerAndIsSaved() {
        val model = startWithHistory(4)
        switchTo("Listening")
        // The first question's clip starts after a second
        looper.idleFor(Duration.ofMillis(900))
        assertFalse(model.isPlaying)
        looper.idleFor(Duration.ofMillis(200))
        val first = shownPair { it.second }
        assertEquals(Storage.audioName(first + 1), model.uiState.value.audioName)
        repeat(3) {
            val pair = shownPair { it.second }
            answerByVoice(model)
            val texts = compose.screenTexts()
            // The solution is the ask, which the note does not match
            assertTrue(texts.containsAll(listOf(note, pairs[pair].first, app.getString(R.string.rating_message_z))))
            // This is the same 1.5 s wait as in the speaking test; every clip lasts 1000 ms
            // through launchMainActivity's media info.
            looper.idleFor(Duration.ofMillis(1500))
            compose.onNodeWithContentDescription("Next question").performClick()
        }
        // No answer matched, so the score reads LE-1 with 0.
        assertTrue(compose.screenTexts().containsAll(listOf("LE-1", "0", app.getString(R.string.score_message_z))))
        compose.onNodeWithContentDescription("Next question").performClick()
        assertTrue(compose.screenTexts().contains(pairs.last().second))
        // Only the drawn indices are checked here, since every rating was zero.
        assertEquals(listOf(3, 5, 7), Storage.loadListeningConfig()!!.exercises.single().questions.map { it.index }.sorted())
    }

    @Test
    fun closingAnExerciseThroughItsDialogReturnsToTheListUnsaved() {
        val model = startWithHistory(4)
        switchTo("Speaking")
        closeThroughDialog(R.string.title_close_speaking)
        assertTrue(compose.screenTexts().contains(pairs.last().second))
        // Closing removes the exercise from the view model, and the final asserts show that
        // nothing reached Storage.
        assertNull(model.speaking.value)
        switchTo("Listening")
        // This waits past the one-second start delay, so a clip is playing when the dialog closes
        // the exercise; isPlaying must be false afterwards.
        looper.idleFor(Duration.ofMillis(1100))
        closeThroughDialog(R.string.title_close_listening)
        assertTrue(compose.screenTexts().contains(pairs.last().second))
        assertNull(model.listening.value)
        assertFalse(model.isPlaying)
        assertNull(Storage.loadSpeakingConfig())
        assertNull(Storage.loadListeningConfig())
    }

    @Test
    fun withFewerThanThreeQuestIndicesNoExerciseStarts() {
        // Three pairs hold only the default quest indices 3 and 5
        val model = startWithHistory(3)
        switchTo("Speaking")
        assertTrue(compose.screenTexts().contains(app.getString(R.string.can_not_create_speaking)))
        switchTo("Listening")
        assertTrue(compose.screenTexts().contains(app.getString(R.string.can_not_create_listening)))
        // Mode 1 routes ratings to speaking and mode 2 to listening, as ExerciseRulesTest shows.
        // Both refusals leave the mode at 0.
        assertEquals(0u, model.uiState.value.exerciseMode)
    }
}
