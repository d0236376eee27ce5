/*
 * Robolectric tests of the first launch. Each test starts the activity through launchMainActivity
 * and reads the Compose tree's texts back with screenTexts. The main looper is idled by hand so
 * that posted and delayed work runs. One test checks the splash texts. One walks the back-press
 * quit dialog inside refusingExit, so the process exit becomes an exception. One seeds a saved
 * history before launch, waits out the view model's delayed index fill and then queries its
 * search.
 */
package com.solmenia.magpie

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.solmenia.magpie.content.model.TalkHistory
import com.solmenia.magpie.domain.UIEvent
import com.solmenia.magpie.utils.Storage
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun freshInstallStartsOnSplash() {
        launchMainActivity()
        val texts = compose.screenTexts()
        assertTrue(texts.contains(app.getString(R.string.splash_welcome)))
        assertTrue(texts.contains(app.getString(R.string.splash_intro)))
    }

    @Test
    fun backOnSplashAsksToQuitAndConfirmEndsTheActivity() {
        val scenario = launchMainActivity()
        lateinit var activity: MainActivity
        scenario.onActivity { activity = it; it.onBackPressedDispatcher.onBackPressed() }
        val texts = compose.screenTexts()
        assertTrue(texts.contains(app.getString(R.string.title_quit_app)))
        assertTrue(texts.contains(app.getString(R.string.message_quit_app)))
        // The quit ends the process: the host refuses that here and checks the activity finished
        refusingExit {
            compose.onNodeWithText(app.getString(R.string.confirm)).performClick()
            // This polls up to 50 times, 100 ms apart, idling the main looper each round so the
            // quit's posted steps can run. If the activity has not finished after about five
            // seconds, the assertion that follows fails.
            repeat(50) { if (!activity.isFinishing) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() } }
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun searchFindsMessagesBestFirst() {
        // Storage is set up for account 0 before saveHistory runs, because the save depends on
        // that setup and the launched app must find the history there.
        Storage.setFilesDir(app, 0u)
        Storage.saveHistory(TalkHistory(
            arrayOf("大漠孤烟直，长河落日圆", "The desert smoke rises straight.",
                "一条大河波浪宽", "A big river with wide waves.",
                "Where is the river bank?", "It is by the bridge."),
            arrayOf("2025-02-12_10:08:29", "", "2025-02-12_10:09:00", "", "2025-02-13_21:30:00", "")))
        lateinit var activity: MainActivity
        launchMainActivity().onActivity { activity = it }
        // The view model fills the fuzzy index half a second after it starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val model = activity.viewMdl
        // Each search sends the text as a chat-text event and idles the looper so the results
        // update. It then maps the results to (message index, text) pairs. Indices count questions
        // and answers together, so index 2 is the second question.
        fun search(text: String) = model.run {
            onUI(UIEvent.ChatTextChanged(text))
            shadowOf(Looper.getMainLooper()).idle()
            searchResults.value.map { it.index to it.string }
        }
        // Consecutive characters beat the same characters apart
        assertEquals(listOf(2 to "一条大河波浪宽", 0 to "大漠孤烟直，长河落日圆"), search("大河"))
        // A query that shares no character with any message gives an empty list, not a nearest
        // match.
        assertEquals(emptyList<Pair<Int, String>>(), search("xyz"))
    }
}
