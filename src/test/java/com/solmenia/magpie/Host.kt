package com.solmenia.magpie

import android.Manifest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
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
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
    return ActivityScenario.launch(MainActivity::class.java)
}

/** Every text the screen shows now. */
fun ComposeTestRule.screenTexts(): List<String> {
    waitForIdle()
    return onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
        .fetchSemanticsNodes()
        .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
}
