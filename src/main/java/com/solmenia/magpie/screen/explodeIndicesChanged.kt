/*
 * Forwards a start and end index pair to the view model as one explode event.
 */
package com.solmenia.magpie.screen

import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.domain.UIEvent

internal fun explodeIndicesChanged (viewMdl: PieViewModel, start: Int, end: Int) {
	viewMdl.onUI(UIEvent.ExplodeIndicesChanged(start, end))
}
