/*
 * Starts auto-play from the chosen message's index with the flag set to false, then closes the
 * message menu.
 */
package com.solmenia.magpie.screen

import androidx.compose.runtime.MutableState

import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.content.model.TalkModel

internal fun autoPlayMessage (
		viewMdl: PieViewModel,
		m: TalkModel.Message, expanded: MutableState<Boolean>
) {
	viewMdl.startAutoPlay(m.index, false)
	expanded.value = false
}
