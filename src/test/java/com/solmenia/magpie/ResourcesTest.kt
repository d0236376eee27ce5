/*
 * Checks that the app's resource ids resolve under Robolectric. It covers a string's value and
 * full names, a vector drawable loaded as a Compose ImageVector, and another drawable through
 * ContextCompat.
 */
package com.solmenia.magpie

import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun committedIdsLoadTheAppsResources() {
        val app = RuntimeEnvironment.getApplication()
        // The committed R.java's ids reach the resources aapt compiled under the same names
        assertEquals("https://localhost:50443", app.getString(R.string.server_url))
        // getResourceName gives package:type/entry, so an id pointing at the wrong entry would
        // fail here.
        assertEquals("com.solmenia.magpie:string/server_url", app.resources.getResourceName(R.string.server_url))
        assertEquals("com.solmenia.magpie:string/forget_password", app.resources.getResourceName(R.string.forget_password))
        val icon = ImageVector.vectorResource(app.theme, app.resources, R.drawable.play_arrow_24px)
        assertEquals("play_arrow_24px", app.resources.getResourceEntryName(R.drawable.play_arrow_24px))
        // One root child shows that the vector's XML was parsed into content.
        assertEquals(1, icon.root.size)
        assertNotNull(ContextCompat.getDrawable(app, R.drawable.girl))
    }
}
