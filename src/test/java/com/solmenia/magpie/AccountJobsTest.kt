/*
 * Robolectric tests that drive MainActivity through sign-up, sign-in, password reset,
 * saved-account login, profile and quit against a local TalkStubServer. startServer runs the
 * server before each test, and stop() closes the launched scenario and then the server. start()
 * launches the activity and records both the scenario and the live activity, which route() and the
 * view model checks read, so it must run before them. Steps find nodes by the app's string
 * resources, then wait on the main looper or on screen text before checking the route, shared
 * preferences or view model state. loginAck checks the server's side afterwards through a separate
 * client.
 */
package com.solmenia.magpie

import android.content.Context
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import com.solmenia.magpie.grpc.AckCode
import com.solmenia.magpie.grpc.TalkServer
import com.solmenia.magpie.grpc.UserEvent
import com.solmenia.magpie.grpc.UserRequest
import com.solmenia.magpie.stub.TalkStubServer
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The account jobs, each from the app's start against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * An empty rule is used because ActivityScenario launches the activity in start(); the rule
     * only finds nodes and waits.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val stub = TalkStubServer()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Opened under the same file name the app writes, so the assertions see exactly what the app
     * saved.
     */
    private val prefs get() = app.getSharedPreferences("com.solmenia.magpie.preference_file_key", Context.MODE_PRIVATE)
    private lateinit var activity: MainActivity
    /**
     * Stays null if a test never calls start(), and stop() then skips closing it; activity is
     * likewise set only once start() has run.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    private fun start() = launchMainActivity().also { scenario = it }.onActivity { activity = it }
    /**
     * Null while no destination is current, which fails any comparison against a route name.
     */
    private fun route() = activity.navController?.currentDestination?.route
    private fun text(id: Int, vararg args: Any) = app.getString(id, *args)
    /** Waits for work the app posts to the main thread from its IO threads. */
    private fun waitUntil(ms: Long = 5_000, done: () -> Boolean) =
        compose.waitUntil(ms) { shadowOf(Looper.getMainLooper()).idle(); done() }
    /**
     * Fails the test with a timeout if s is not among the screen's texts within 10 s.
     */
    private fun waitForText(s: String) = compose.waitUntil(10_000) { compose.screenTexts().contains(s) }
    /**
     * onNodeWithText needs exactly one match, so a label that appears twice on screen fails here.
     */
    private fun click(id: Int) = compose.onNodeWithText(text(id)).performClick()
    /**
     * Matches an editable field by its hint text, which holds only while the field is empty; once
     * filled, later steps find the field by its content instead.
     */
    private fun type(hint: Int, s: String) = compose.onNode(hasSetTextAction() and hasText(text(hint))).performTextInput(s)

    @Before fun startServer() { stub.start() }
    /**
     * The scenario closes before the server stops, so the app is torn down before its server goes
     * away.
     */
    @After fun stop() { scenario?.close(); stub.stop() }

    /** An account on the server that the device has not saved. */
    private fun account() = savedAccount().also { prefs.edit().clear().commit() }

    /** The server's answer to a login of the account, through the app's client. */
    private fun loginAck(id: UInt, password: UInt): UInt {
        // A separate client on the app's server address, so the check does not share the
        // activity's connection or state.
        val talk = TalkServer(Uri.parse(text(R.string.server_url)), app.assets)
        // The cast expects a login reply; any other event throws and fails the test.
        return (runBlocking { UserRequest.userLogin(talk, id, password) } as UserEvent.LoginResponse).ackCode
            .also { talk.close() }
    }

    /** Splash → start → sign-up screen. */
    private fun openSignUp() {
        start()
        // onNode needs exactly one clickable node, so this relies on the start screen offering
        // only one.
        compose.onNode(hasClickAction()).performClick()
        // Lets navigation settle before the route is read.
        compose.waitForIdle()
        assertEquals("signup", route())
    }

    @Test
    fun signUpChecksInputThenRegistersAndSavesTheAccount() {
        openSignUp()
        click(R.string.register)
        // With every field empty, the name is the first thing refused.
        waitForText(text(R.string.invalid_name_msg))
        type(R.string.your_name_hint, "Ann")
        type(R.string.your_email_hint, "ann@")
        click(R.string.register)
        waitForText(text(R.string.invalid_email_msg))
        // The email field is now found by its text "ann@" and completed to a valid address.
        compose.onNode(hasSetTextAction() and hasText("ann@")).performTextInput("example.org")
        type(R.string.your_password_hint, "12345")
        click(R.string.register)
        // Five digits are refused as a password.
        waitForText(text(R.string.invalid_password_msg))
        fun field(s: String) = compose.onNode(hasSetTextAction() and hasText(s))
        // Another character is refused at the register button, a leading zero too: neither is dropped
        field("12345").performTextReplacement("12a456")
        field("12a456").performTextReplacement("0123456")
        // Lets five seconds pass, so any message the replaced text would raise has had time to
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertFalse(compose.screenTexts().contains(text(R.string.invalid_password_msg)))
        click(R.string.register)
        // 0123456 is refused only once register is pressed.
        waitForText(text(R.string.invalid_password_msg))
        field("0123456").performTextReplacement("123456")
        click(R.string.register)
        waitUntil { route() == "talk" }
        // The account number from the registration reply is saved with the name and the password.
        assertEquals(10001, prefs.getInt("account", 0))
        assertEquals("Ann", prefs.getString("name", ""))
        assertEquals(123456, prefs.getInt("password", 0))
    }

    @Test
    fun signInRefusesShortAccountAndWrongPasswordThenLogsIn() {
        val id = account()
        openSignUp()
        click(R.string.login)
        assertEquals("signin", route())
        // A one-digit account draws the invalid-account message.
        type(R.string.your_account_hint, "7")
        type(R.string.your_password_hint, "654321")
        click(R.string.login)
        waitForText(text(R.string.invalid_account_msg))
        // The field holding 7 is cleared, so the real id can be typed into it by its hint.
        compose.onNode(hasSetTextAction() and hasText("7")).performTextClearance()
        type(R.string.your_account_hint, id.toString())
        click(R.string.login)
        // A wrong password gives the failed-login message with the account id and leaves the app
        // on signin.
        waitForText(text(R.string.login_failed_msg, id.toInt()))
        assertEquals("signin", route())
        compose.onNode(hasSetTextAction() and hasText("654321")).performTextClearance()
        type(R.string.your_password_hint, "123456")
        click(R.string.login)
        waitUntil { route() == "talk" }
        assertTrue(activity.viewMdl.logged)
    }

    @Test
    fun resetPasswordChecksTheEmailThenResets() {
        val id = account()
        openSignUp()
        click(R.string.login)
        type(R.string.your_account_hint, id.toString())
        // The reset starts from the sign-in screen, with the account already typed.
        click(R.string.forget_password)
        type(R.string.your_email_hint, "ann")
        click(R.string.confirm)
        waitForText(text(R.string.invalid_email_msg))
        // The reset step is opened again after the refused email.
        click(R.string.forget_password)
        type(R.string.your_email_hint, "ann@example.org")
        click(R.string.confirm)
        waitForText(text(R.string.reset_password_success_msg))
        // The old password now draws JOIN_WRONG_PASSWORD from the server, so the reset took effect
        // there.
        assertEquals(AckCode.JOIN_WRONG_PASSWORD.toUInt(), loginAck(id, 123456u))
    }

    @Test
    fun savedAccountLogsInAtStartAndFallsBackToSplashWithoutServer() {
        val id = savedAccount()
        // The stand-in answers under its own lock: held here, the login's answer waits until the
        // launch, and with it the first composition, is done. This host's recomposer runs undispatched
        // and takes up a state change that lands while the first composition is being built before that
        // composition is registered, so the message never reached the screen (a device's recomposer
        // waits for the main thread).
        val first = synchronized(stub) { start() }
        // A saved account skips splash and sign-up: the first route is talk.
        assertEquals("talk", route())
        // The success message carries the account id and assistant 1.
        waitForText(text(R.string.login_success_msg, id.toInt(), 1))
        first.close()
        // With the server stopped, the second launch's login gets no answer.
        stub.stop()
        start()
        assertEquals("talk", route())
        // Two tries 3 s apart, then back to splash; the splash shows no message, the state holds it
        waitUntil(10_000) { route() == "splash" }
        assertEquals(text(R.string.login_failed_msg, id.toInt()), activity.viewMdl.uiState.value.infoMsg)
    }

    @Test
    fun profileUpdatesRechargesAndLogsOut() {
        val id = savedAccount()
        start()
        waitUntil { activity.viewMdl.logged }
        // A press held about 800 ms on the "Toggle hide text" node opens the profile.
        compose.onNode(hasContentDescription("Toggle hide text")).performTouchInput { down(center); advanceEventTime(800); up() }
        waitUntil { route() == "profile" }
        // Each node is scrolled into view first, since it may lie outside the visible part of the
        // profile.
        fun field(s: String) = compose.onNode(hasSetTextAction() and hasText(s)).performScrollTo()
        fun press(id: Int) = compose.onNodeWithText(text(id)).performScrollTo().performClick()
        field("Ann").performTextReplacement("Bo")
        field("ann@example.org").performTextReplacement("bo@example.org")
        // The password is masked, and one with a leading zero is refused, not sent without it
        compose.onNode(hasSetTextAction() and hasText("123456")).assertDoesNotExist()
        // Found by the Password semantics key, since its masked text cannot be matched.
        val password = compose.onNode(hasSetTextAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.Password))
        password.performScrollTo().performTextReplacement("0654321")
        press(R.string.setting_update)
        waitForText(text(R.string.invalid_password_msg))
        password.performTextReplacement("654321")
        press(R.string.setting_update)
        waitForText(text(R.string.update_success_msg))
        // The accepted update is saved on the device as well as reported on screen.
        assertEquals(listOf("Bo", "bo@example.org", 654321),
            listOf(prefs.getString("name", ""), prefs.getString("email", ""), prefs.getInt("password", 0)))
        field(text(R.string.your_recharge_code)).performTextInput("A7K2M9Q4")
        press(R.string.setting_top_up)
        // A good code shows 100 points.
        waitForText(text(R.string.setting_points_info, 100))
        field("A7K2M9Q4").performTextReplacement("ZZZZ9999")
        press(R.string.setting_top_up)
        waitForText(text(R.string.recharge_failed_msg))
        // A refused code leaves the points at 100.
        assertEquals(100, activity.viewMdl.uiState.value.userPoints)
        press(R.string.setting_logout)
        click(R.string.confirm)
        waitUntil { route() == "splash" }
        // The default -1 tells a stored 0 apart from a missing key: logout writes 0 rather than
        // removing the account.
        assertEquals(0, prefs.getInt("account", -1))
        // Login with the new password succeeds, so the update and the logout both reached the
        // server.
        assertEquals(0u, loginAck(id, 654321u))
    }

    @Test
    fun quitWhileLoggedInLogsOutAndEnds() {
        val id = savedAccount()
        start()
        waitUntil { activity.viewMdl.logged }
        // Back while logged in brings up the quit confirmation.
        activity.onBackPressedDispatcher.onBackPressed()
        // The quit ends the process: the host refuses that, as a cancellation of the quitting coroutine
        refusingExit {
            click(R.string.confirm)
            waitUntil { activity.isFinishing }
        }
        // A fresh login succeeding is taken as proof that the quit logged the account out.
        assertEquals(0u, loginAck(id, 123456u))
    }
}
