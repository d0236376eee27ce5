/*
 * A one-off run of the app that prints the first screen's texts and saves a picture of its window.
 * The stub server rule is active, so any requests made during the start get answers.
 */
package com.solmenia.magpie

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The app's start (README): the server stand-in starts, then Robolectric, the host, launches
 * MainActivity on a phone-sized screen; once the first screen has settled, its texts are printed
 * and the window is written to target/start.png.
 * Not part of the test suite (the pom leaves it out); run it with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()
    @get:Rule
    val server = StubServerRule()

    @Test
    fun start() {
        val scenario = launchMainActivity()
        // screenTexts waits for idle first, so the printout shows the settled screen.
        compose.screenTexts().forEach { println("screen: $it") }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // The bitmap matches the decor view's laid-out size, and drawing onto it renders the
            // whole view tree as it stands.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The path is relative to the working directory; the stream throws if the target
            // folder does not exist.
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("window: target/start.png (${view.width} x ${view.height})")
        }
    }
}
