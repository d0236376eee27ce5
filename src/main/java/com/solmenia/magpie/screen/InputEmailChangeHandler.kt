/*
 * Text-change callback that writes each new email text, unfiltered, straight into the shared
 * mutable state.
 */
package com.solmenia.magpie.screen

import androidx.compose.runtime.MutableState

internal class InputEmailChangeHandler(
    private val inputEmailState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        inputEmailState.value = text
    }
}
