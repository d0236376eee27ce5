package com.solmenia.magpie.screen

import androidx.compose.runtime.MutableIntState

internal class InputPasswordChangeHandler(
    private val inputPasswordState: MutableIntState
) : (String) -> Unit {
    /**
     * Only text that reads back as the same integer is kept, so "007" becomes 0, not 7.
     */
    override fun invoke(text: String) {
        // Non-numeric input, or a leading zero, is stored as 0
        inputPasswordState.intValue = text.toIntOrNull()?.takeIf { n -> n.toString() == text } ?: 0
    }
}
