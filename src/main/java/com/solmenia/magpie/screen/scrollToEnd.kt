/*
 * Scrolls the list to the position equal to the message count, e.g. position 5 for five messages.
 */
package com.solmenia.magpie.screen

import androidx.compose.foundation.lazy.LazyListState

import com.solmenia.magpie.content.model.TalkModel

internal suspend fun scrollToEnd (listState: LazyListState, talk: TalkModel) {
	val length = talk.messages.size
	listState.scrollToItem(length)
}
