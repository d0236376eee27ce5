/*
 * Starts auto-play from the chosen message's index with the flag set to true, then closes the
 * message menu.
 */
package com.solmenia.magpie.screen

import androidx.compose.runtime.MutableState

import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.content.model.TalkModel

internal fun autoPlayMessageWithFlag (
		viewMdl: PieViewModel,
		m: TalkModel.Message, expanded: MutableState<Boolean>
) {
	viewMdl.startAutoPlay(m.index, true)
	expanded.value = false
}
