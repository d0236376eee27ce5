/*
 * Text-change callback that stores every new name text unchanged in the shared mutable state.
 */
package com.solmenia.magpie.screen

import androidx.compose.runtime.MutableState

internal class InputNameChangeHandler(
    private val inputNameState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(text: String) {
        inputNameState.value = text
    }
}
