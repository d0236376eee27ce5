/*
 * Stops the view model waiting, then signals the user closed chat.
 */
package com.solmenia.magpie.screen

import com.solmenia.magpie.content.PieViewModel

suspend fun closeChat(viewMdl: PieViewModel) {

    viewMdl.stopWait()
    viewMdl.userCloseChat()
}
