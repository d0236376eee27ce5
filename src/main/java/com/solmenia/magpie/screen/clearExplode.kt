/*
 * Resets explode state by sending an empty audio name, then the index pair -1, -1.
 */
package com.solmenia.magpie.screen

import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.domain.UIEvent

internal fun clearExplode (viewMdl: PieViewModel) {
	viewMdl.onUI(UIEvent.ExplodeAudioChanged(""))
	viewMdl.onUI(UIEvent.ExplodeIndicesChanged(-1, -1))
}
