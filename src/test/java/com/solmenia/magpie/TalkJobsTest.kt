/*
 * End-to-end tests of the talk screen. Each test starts from a saved account against the stub
 * server, optionally seeding history and clips. It then drives chats, voice questions, message
 * menus, search, settings and quitting through the UI. The app's requests run on IO threads, so
 * waits go through waitUntil, which sleeps in real time and idles the main looper until a
 * condition holds or ten seconds pass. The model and messages properties read the view model
 * afresh each time. scenario is closed after every test.
 */
package com.solmenia.magpie

import android.content.ClipboardManager
import android.media.MediaRecorder
import android.os.Looper
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ActivityScenario
import com.solmenia.magpie.audio.AudioHelper
import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.content.model.TalkConfig
import com.solmenia.magpie.content.model.TalkHistory
import com.solmenia.magpie.utils.Storage
import com.solmenia.magpie.utils.toDateStamp
import java.io.File
import java.time.Duration
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The talk screen's jobs, from the app's start with a saved account against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class TalkJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    @get:Rule
    val server = StubServerRule()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var activity: MainActivity
    /**
     * These are getters, not fields: activity is set only once start has launched, and each read
     * sees the current state.
     */
    private val model get() = activity.viewMdl
    private val messages get() = model.talk.value.messages
    /**
     * A click on this button switches between text and voice input. A long press opens the chat
     * menu, or the close dialog while a chat is open.
     */
    private val chatButton get() = compose.onNodeWithContentDescription("Button option")
    private val hideButton get() = compose.onNodeWithContentDescription("Toggle hide text")
    private fun text(id: Int, vararg args: Any) = app.getString(id, *args)

    /**
     * Closing the scenario after each test lets the next launch start a fresh activity.
     */
    @After
    fun close() = scenario.close()

    /** Idles the main looper in step with real time (the app's requests run on IO threads). */
    private fun waitUntil(what: String, done: () -> Boolean) {
        // There is a ten-second ceiling; check throws IllegalStateException naming what was
        // awaited.
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            // This advances the looper's clock by as much as was slept, keeping delayed UI work in
            // step with results arriving from IO threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }
    /**
     * This matches whole texts from screenTexts only, so a partial string never satisfies it.
     */
    private fun waitForText(s: String) = waitUntil(s) { compose.screenTexts().contains(s) }

    /** A press held past the buttons' 700 ms long-press wait (on the screen: the button may go away). */
    private fun SemanticsNodeInteraction.hold(whileHeld: () -> Unit = {}) {
        val screen = compose.onAllNodes(isRoot())[0]
        // The center is read before the press, because the node may be gone afterwards. up() on
        // the root still has a target then.
        val at = fetchSemanticsNode().boundsInRoot.center
        screen.performTouchInput { down(at) }
        // 800 ms of the Compose clock passes the 700 ms wait with the finger still down, so
        // whileHeld runs during the press.
        compose.mainClock.advanceTimeBy(800)
        whileHeld()
        screen.performTouchInput { up() }
    }
    /**
     * The library's default long click, used on message bubbles.
     */
    private fun SemanticsNodeInteraction.pressLong() = performTouchInput { longClick() }

    /** Logs in through the saved account, with [history] (question, answer, date) saved before the start. */
    private fun start(vararg history: Triple<String, String, String>): UInt {
        val id = savedAccount()
        if (history.isNotEmpty()) {
            // Storage is set to the account before saving. Each answer then gets a 100-byte clip
            // named by its 1-based pair number, and each question carries its given stamp while
            // each answer gets an empty one.
            Storage.setFilesDir(app, id)
            Storage.saveHistory(TalkHistory(history.flatMap { listOf(it.first, it.second) }.toTypedArray(),
                history.flatMap { listOf(it.third, "") }.toTypedArray()))
            history.indices.forEach { File(Storage.audioPath(Storage.audioName(it + 1))).writeBytes(ByteArray(100)) }
        }
        scenario = launchMainActivity().onActivity { activity = it }
        // The app logs in from the saved preferences; every UI step waits for isAsstOn first.
        waitUntil("login") { model.isAsstOn }
        return id
    }
    private fun openChat() {
        chatButton.hold()
        compose.onNodeWithText("Chat").performClick()
        // Creating a chat and uploading its memory each show a message, and both must appear
        // before any question is asked.
        waitForText(text(R.string.create_chat_success_msg))
        waitForText(text(R.string.talk_mem_success_msg))
    }
    private fun ask(question: String) {
        // onNode needs a single match, so this works only while exactly one text field is on
        // screen.
        compose.onNode(hasSetTextAction()).performTextInput(question)
        compose.onNodeWithContentDescription("Send").performClick()
    }

    @Test
    fun openChatAskByTextAndCloseIt() {
        val id = start()
        chatButton.performClick() // text input
        compose.onNodeWithContentDescription("Send").performClick()
        // Sending an empty field shows the empty-text notice.
        assertTrue(compose.screenTexts().contains(text(R.string.chat_text_empty)))
        ask("hi")
        // With no chat open, the question is refused with a notice instead of being sent.
        assertTrue(compose.screenTexts().contains(text(R.string.chat_not_start)))
        compose.onNode(hasSetTextAction()).performTextClearance()

        openChat()
        // The question is asked only after the wait bar has started moving.
        waitUntil("wait bar") { model.uiState.value.waitProgress > 0f }
        ask("Where is the bank?")
        waitUntil("answer") { messages.size == 2 }
        // The stand-in echoes the question: a user and a bot bubble under the session's date stamp
        val texts = compose.screenTexts()
        // The first text on screen is the session's date stamp, formatted from the first message's
        // date.
        assertEquals(messages[0].date.toDateStamp(), texts[0])
        // The question and its echo are both on screen; screenTexts keeps duplicates, so the text
        // counts twice.
        assertEquals(2, texts.count { it == "Where is the bank?" })
        // The first answer's voice is written as bot_1.3gp under the account's tts folder; answers
        // are numbered from 1.
        assertTrue(File(app.filesDir, "$id/tts/bot_1.3gp").length() > 44)
        // audioProgress above 0 shows that playback really started, not only that the clip was
        // chosen.
        waitUntil("answer audio playing") { model.uiState.value.run { audioName == "bot_1.3gp" && audioProgress > 0f } }
        // The history is written on the app's IO thread after the messages and the play start
        waitUntil("answer saved") { Storage.loadHistory()?.messages?.toList() == listOf("Where is the bank?", "Where is the bank?") }

        // The hear progress runs out and the text field comes back for a second question
        waitUntil("ready again") { model.uiState.value.hearProgress == 0f && model.isTalkReady }
        ask("It is by the river.")
        waitUntil("second answer") { messages.size == 4 }
        // The second pair is saved on its own after the messages appear, so the save is awaited
        // separately.
        waitUntil("second answer saved") { Storage.loadHistory()?.messages?.size == 4 }

        // A long press on the chat button asks to close the open chat
        val points = model.uiState.value.userPoints
        // With a chat open, this long press opens the close dialog instead of the menu.
        chatButton.hold()
        compose.onNodeWithText(text(R.string.confirm)).performClick()
        waitForText(text(R.string.close_chat_success_msg, 1, 1))
        // Closing the chat takes one point off userPoints.
        assertEquals(points - 1, model.uiState.value.userPoints)
        assertTrue(!model.isChatOn)
    }

    @Test
    fun askByVoice() {
        val id = start()
        openChat()
        // Hold to talk: the press starts the app's recorder on record/me.3gp. Robolectric's recorder
        // writes nothing, so the test writes what a microphone would have given there.
        compose.onNodeWithText(text(R.string.voice_text_hint)).hold {
            // Reflection reaches the view model's private audio helper and its MediaRecorder, so
            // the shadow's output path can be read.
            val helper = PieViewModel::class.java.getDeclaredField("_audioHelper").apply { isAccessible = true }.get(model)
            val recorder = AudioHelper::class.java.getDeclaredField("recorder").apply { isAccessible = true }
                .get(helper) as MediaRecorder
            val path = File(app.filesDir, "$id/record/me.3gp").path
            // The recorder must already point at this file during the hold, so the bytes written
            // next are what the release sends.
            assertEquals(path, shadowOf(recorder).outputPath)
            File(path).writeBytes(ByteArray(1234))
            Thread.sleep(600) // recordings of 500 ms or less are dropped
        }
        // The release sends the recording; the stand-in names a voice question by its size
        waitUntil("voice answer") { messages.size == 2 }
        // 1234 bytes were written, and the echoed text names 1234 bytes, so the file sent is the
        // one written above.
        assertEquals("(voice, 1234 bytes)", messages[1].text)
        assertEquals(2, compose.screenTexts().count { it == "(voice, 1234 bytes)" })
    }

    @Test
    fun messageMenuCopiesPlaysAllRepeatsSlowlyAndExplodes() {
        val (q1, a1) = "Where is the desert?" to "The desert smoke rises straight."
        val (q2, a2) = "Where is the river?" to "It is by the bridge."
        start(Triple(q1, a1, "2025-02-12_10:08:29"), Triple(q2, a2, "2025-02-12_10:09:00"))
        // A long press on a bubble opens the message menu.
        compose.onNodeWithText(a2).pressLong()
        compose.onNodeWithText(text(R.string.chat_copy_text)).performClick()
        val clipboard = app.getSystemService(ClipboardManager::class.java)!!
        // The copy puts the bubble's text in the primary clip's first item.
        assertEquals(a2, clipboard.primaryClip!!.getItemAt(0).text)
        // Play all (chat off) plays the answers one after another
        compose.onNodeWithText(a1).pressLong()
        compose.onNodeWithText(text(R.string.chat_play_all)).performClick()
        // audioIndex is a message index. The seeded answers sit at 1 and 3, so it moves from the
        // first answer to the second.
        waitUntil("first answer playing") { model.uiState.value.audioIndex == 1 }
        waitUntil("second answer playing") { model.uiState.value.audioIndex == 3 }

        openChat()
        compose.onNodeWithText(a2).pressLong()
        compose.onNodeWithText(text(R.string.chat_repeat_slowly)).performClick()
        // Four messages were seeded; the repeat-slowly request and its reply make 6.
        waitUntil("repeat slowly answered") { messages.size == 6 }
        // The sent message carries the marker and the answer, and the reply is the plain answer.
        assertEquals(listOf("[repeat slowly] $a2", a2), messages.drop(4).map { it.text })

        // Explode shows a bot message word by word; a tapped word is highlighted and opens the word's menu
        waitUntil("talk ready") { model.isTalkReady }
        compose.onNodeWithText(a1).pressLong()
        compose.onNodeWithText(text(R.string.chat_explode_text)).performClick()
        // Explode uses the message's own clip: bot_1.3gp belongs to a1, the first answer.
        assertEquals("bot_1.3gp", model.uiState.value.explodedAudio)
        assertTrue(compose.screenTexts().containsAll(listOf("The", "desert", "smoke", "rises", "straight")))
        compose.onNodeWithText("smoke").performClick()
        // (11, 15) is the range of smoke with both ends inclusive: The is 0..2, desert is 4..9 and
        // smoke is 11..15.
        assertEquals(11 to 15, model.uiState.value.run { explodeStartIndex to explodeEndIndex })
        assertTrue(compose.screenTexts().containsAll(listOf(R.string.tag_text_what_means,
            R.string.tag_text_make_sentence, R.string.tag_text_repeat_thrice).map { text(it) }))
        compose.onNodeWithText(text(R.string.tag_text_what_means)).performClick()
        // The six messages plus the what-means request and its reply make 8, and the reply quotes
        // the tapped word.
        waitUntil("meaning answered") { messages.size == 8 }
        assertTrue(messages[7].text.contains("\"smoke\""))
    }

    @Test
    fun searchShowsEarlierMessagesAndSessionsAndScrollsThere() {
        // Twenty pairs make 40 messages. Only three pairs carry stamps, so sessions start at
        // messages 0, 2 and 24.
        val pairs = (0 until 20).map { Triple("Question $it", "Answer $it", "") }.toMutableList()
        pairs[0] = Triple("Zebra crossing ahead", "Answer 0", "2025-02-12_10:08:29")
        pairs[1] = Triple("Question 1", "Answer 1", "2025-02-12_10:09:00")
        pairs[12] = Triple("Question 12", "Answer 12", "2025-02-13_21:30:00")
        start(*pairs.toTypedArray())
        // The view model fills the search index half a second after it starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        chatButton.performClick() // text input, which searches while no chat is open
        // zb is not a substring of the question; it matches because its letters appear in that
        // order.
        compose.onNode(hasSetTextAction()).performTextInput("zb")
        // The result popup fills in asynchronously, so it is awaited by its text.
        waitForText("Zebra crossing ahead")
        // Only the popup shows it until the pick scrolls the list there
        assertEquals(1, compose.onAllNodesWithText("Zebra crossing ahead").fetchSemanticsNodes().size)
        compose.onNodeWithText("Zebra crossing ahead").performClick()
        compose.waitForIdle()
        // After the pick the list has scrolled to message 0, which adds its bubble as a second
        // node with the text.
        assertEquals(2, compose.onAllNodesWithText("Zebra crossing ahead").fetchSemanticsNodes().size)
        assertEquals(0, model.uiState.value.searchIndex)

        compose.onNode(hasSetTextAction()).performTextClearance()
        // Digits from a session's stamp find the session itself, and its row shows the formatted
        // stamp.
        compose.onNode(hasSetTextAction()).performTextInput("0213")
        waitForText("2025/02/13 21:30")
        compose.onNodeWithText("2025/02/13 21:30").performClick()
        compose.waitForIdle()
        // Picking a session jumps to its first message, index 24, which is pair 12 times 2.
        assertEquals(24, model.uiState.value.searchIndex)
        assertTrue(compose.screenTexts().contains("Question 12"))
    }

    @Test
    fun hideTextAndVoiceChoiceShowAndAreSavedOnQuit() {
        val id = start()
        openChat()
        // Hiding is turned on before the question, so the answer is drawn hidden while it plays.
        hideButton.performClick()
        chatButton.performClick() // text input
        ask("Good morning")
        waitUntil("answer playing") { messages.size == 2 && model.uiState.value.audioProgress > 0f }
        // The playing answer's text is hidden (drawn transparent); the question stays readable
        fun color(i: Int) = mutableListOf<TextLayoutResult>().also {
            compose.onAllNodesWithText("Good morning")[i].fetchSemanticsNode()
                .config[SemanticsActions.GetTextLayoutResult].action!!(it)
        }.single().layoutInput.style.color
        assertEquals(Color.Transparent, color(1))
        assertTrue(color(0) != Color.Transparent)

        // The voice menu (long press on the hide button while a chat is open) sends the settings
        chatButton.performClick() // voice input
        waitUntil("talk ready") { model.isTalkReady }
        hideButton.hold()
        // Picking a voice sends the settings to the server, and the success notice confirms it.
        compose.onNodeWithText("Emma").performClick()
        waitForText(text(R.string.talk_settings_success_msg))

        // Quit: the process exit is refused here (as a cancellation, which ends the app's quit coroutine
        // quietly) and the saved config is checked
        refusingExit {
            activity.onBackPressedDispatcher.onBackPressed()
            compose.onNodeWithText(text(R.string.confirm)).performClick()
            // The refused exit throws inside the app's coroutine, not in this block, so this wait
            // can still see the activity finish.
            waitUntil("quit") { activity.isFinishing }
        }
        // The config is read straight from the account's file, which proves the quit wrote it.
        val config = Json.decodeFromString(TalkConfig.serializer(),
            File(app.filesDir, "$id/config/config.json").readText())
        // Both settings are in the file: hideText from the button and vocalId from the menu pick.
        assertEquals(true to 1, config.hideText to config.vocalId)
    }

    @Test
    fun clearHistoryInProfileHidesOldMessagesFromTheMemoryUpload() {
        start(Triple("Where is the river?", "It is by the bridge.", "2025-02-12_10:09:00"))
        // A long press on the hide button with no chat open goes to the profile
        hideButton.hold()
        compose.onNodeWithText(text(R.string.setting_clear_history)).performScrollTo().performClick()
        compose.onNodeWithText(text(R.string.confirm)).performClick()
        waitForText(text(R.string.chat_history_cleared))
        // Clearing moves startIndex past the two saved messages, to 2.
        assertEquals(2, model.config.value.startIndex)
        // getMemory from the new startIndex returns nothing, so none of the earlier messages would
        // go into the memory upload.
        assertEquals(0, model.talk.value.getMemory(model.config.value.startIndex).size)
    }
}
