/*
 * Jumps the list straight to its first item without animation.
 */
package com.solmenia.magpie.screen

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToTop (listState: LazyListState) {
	listState.scrollToItem(0)
}
