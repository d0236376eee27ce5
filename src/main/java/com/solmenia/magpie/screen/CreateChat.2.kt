package com.solmenia.magpie.screen

import com.solmenia.magpie.content.PieViewModel

/**
 * Suspends until the view model's userCreateChat call returns.
 */
suspend fun createChat(viewMdl: PieViewModel) {

    viewMdl.userCreateChat()
}
