/*
 * Suspends while the view model creates a new chat for the user.
 */
package com.solmenia.magpie.screen

import com.solmenia.magpie.content.PieViewModel

internal suspend fun createChat (viewMdl: PieViewModel) {
	viewMdl.userCreateChat()
}
