/*
 * Copies the given text to the clipboard as plain text through the context helper, then closes the
 * message menu.
 */
package com.solmenia.magpie.screen

import android.content.Context

import androidx.compose.runtime.MutableState

import com.solmenia.magpie.utils.copyPlainText

internal fun copyMessageText (context: Context,
		text: String, expanded: MutableState<Boolean>
) {
	context.copyPlainText(text)
	expanded.value = false
}
