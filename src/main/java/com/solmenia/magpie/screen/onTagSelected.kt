/*
 * Stores the selected tag text and opens the menu, but only while chat is on; otherwise nothing
 * changes.
 */
package com.solmenia.magpie.screen

import androidx.compose.runtime.MutableState

import com.solmenia.magpie.content.PieViewModel

internal fun onTagSelected (
		viewMdl: PieViewModel, tagText: MutableState<String>,
		expanded: MutableState<Boolean>, selection: String
) {

	if (viewMdl.isChatOn) {
		tagText.value = selection
		expanded.value = true
	}
}
