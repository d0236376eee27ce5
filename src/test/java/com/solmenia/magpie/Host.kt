/*
 * Shared helpers that stand the app up as a device would. launchMainActivity grants permissions,
 * fixes every clip's length and launches. screenTexts collects every text node. StubServerRule
 * runs the stub server around one test. savedAccount registers an account and writes the
 * preferences that a signed-in start reads. refusingExit turns the app's process exit into a
 * thrown exception. savedAccount talks to the server, so tests call it inside the rule's lifetime
 * and before launching.
 */
package com.solmenia.magpie

import android.Manifest
import android.content.Context
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import java.security.Permission
import java.util.concurrent.CancellationException
import com.solmenia.magpie.grpc.TalkServer
import com.solmenia.magpie.grpc.UserEvent
import com.solmenia.magpie.grpc.UserRequest
import com.solmenia.magpie.stub.TalkStubServer
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The host's part of a start, as a device does it: the user has granted the permissions the app
 * asks for, the media player knows its clips, and MainActivity is launched.
 */
fun launchMainActivity(): ActivityScenario<MainActivity> {
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.INTERNET, Manifest.permission.RECORD_AUDIO)
    // Every clip reports 1000 ms and no preparation delay, so playback times in the tests are
    // fixed.
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    return ActivityScenario.launch(MainActivity::class.java)
}

/** Every text the screen shows now. */
fun ComposeTestRule.screenTexts(): List<String> {
    // This settles recomposition first so the texts are current. The unmerged tree lists each text
    // node separately, so a text shown twice appears twice.
    waitForIdle()
    return onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
        .fetchSemanticsNodes()
        .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
}

/** The server stand-in on localhost for one test. */
class StubServerRule : ExternalResource() {
    private val server = TalkStubServer()
    override fun before() { server.start() }
    override fun after() { server.stop() }
}

/**
 * An account made on the server and saved on the device as the app saves a signed-in user, so the
 * next start logs it in; its id.
 */
fun savedAccount(name: String = "Ann", email: String = "ann@example.org", password: UInt = 123456u): UInt {
    val app = RuntimeEnvironment.getApplication()
    val server = TalkServer(Uri.parse(app.getString(R.string.server_url)), app.assets)
    val account = runBlocking {
        // The cast throws ClassCastException if the server answers with any other event.
        val id = (UserRequest.userRegister(server, name, email, password) as UserEvent.RegisterResponse).account
        // The account is logged out right after registering, so the app's own start performs the
        // login.
        UserRequest.userLogout(server, id)
        id
    }
    server.close()
    // commit writes synchronously, so the values are stored before any launch reads them. The
    // UInts are stored as Int, which keeps their bits.
    app.getSharedPreferences("com.solmenia.magpie.preference_file_key", Context.MODE_PRIVATE).edit()
        .putInt("account", account.toInt()).putString("name", name).putString("email", email)
        .putInt("password", password.toInt()).commit()
    return account
}

/**
 * Runs [quit], in which the app quits and ends its process: the host refuses the exit, as a
 * cancellation that ends the app's quitting coroutine quietly.
 */
fun refusingExit(quit: () -> Unit) {
    val securityManager = System.getSecurityManager()
    System.setSecurityManager(object : SecurityManager() {
        // Installing a manager sends every permission check through it, so all other checks are
        // allowed.
        override fun checkPermission(perm: Permission) {}
        // The exception is thrown from inside System.exit, so the process never ends and the
        // exception propagates from the exit call.
        override fun checkExit(status: Int) = throw CancellationException("exit $status")
    })
    try {
        quit()
    } finally {
        // The previous manager is restored even if quit throws, so later tests run under the usual
        // exit handling.
        System.setSecurityManager(securityManager)
    }
}
