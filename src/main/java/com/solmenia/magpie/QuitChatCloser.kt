/*
 * Calls stopWait before userCloseChat on the activity's view model.
 */
package com.solmenia.magpie

class QuitChatCloser(private val activity: MainActivity) {
    suspend operator fun invoke() {
        activity.viewMdl.stopWait()
        activity.viewMdl.userCloseChat()
    }
}
