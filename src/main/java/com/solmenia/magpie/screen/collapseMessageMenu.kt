/*
 * Closes a message menu by setting its shared expanded state to false.
 */
package com.solmenia.magpie.screen

import androidx.compose.runtime.MutableState

internal fun collapseMessageMenu (expanded: MutableState<Boolean>) {
	expanded.value = false
}
