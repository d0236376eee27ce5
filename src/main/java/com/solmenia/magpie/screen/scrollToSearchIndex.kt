/*
 * Records the new search index in the view model, then scrolls to the item just before it.
 */
package com.solmenia.magpie.screen

import androidx.compose.foundation.lazy.LazyListState

import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.domain.UIEvent

import kotlin.math.max

internal suspend fun scrollToSearchIndex (viewMdl: PieViewModel, index: Int, listState: LazyListState) {
	viewMdl.onUI(UIEvent.SearchIndexChanged(index))
	// max stops index 0 from giving -1: index 0 scrolls to 0, index 4 to 3.
	listState.scrollToItem(max(index - 1, 0))
}
