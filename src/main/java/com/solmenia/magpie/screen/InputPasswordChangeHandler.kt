package com.solmenia.magpie.screen

import androidx.compose.runtime.MutableIntState

internal class InputPasswordChangeHandler(
    private val inputPasswordState: MutableIntState
) : (String) -> Unit {
    /**
     * Only the parsed integer is kept, so "007" becomes 7.
     */
    override fun invoke(it: String) {
        // Non-numeric input is stored as 0
        inputPasswordState.intValue = it.toIntOrNull() ?: 0
    }
}
