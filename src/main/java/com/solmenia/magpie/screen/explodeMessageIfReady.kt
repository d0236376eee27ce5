/*
 * Sends a message's audio name for explode, then resets the indices to -1, -1, but only when the
 * talk is ready.
 */
package com.solmenia.magpie.screen

import androidx.compose.runtime.MutableState

import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.content.model.TalkModel
import com.solmenia.magpie.domain.UIEvent

internal fun explodeMessageIfReady (
		viewMdl: PieViewModel,
		m: TalkModel.Message, expanded: MutableState<Boolean>
) {
	if (viewMdl.isTalkReady) {
		viewMdl.onUI(UIEvent.ExplodeAudioChanged(m.audio.name))
		viewMdl.onUI(UIEvent.ExplodeIndicesChanged(-1, -1))
	}
	// The menu closes even when the talk is not ready and no events were sent.
	expanded.value = false
}
