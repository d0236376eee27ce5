/*
 * Blanks infoMsg in the UI state after the given delay.
 */
package com.solmenia.magpie.content

import kotlinx.coroutines.delay

private suspend fun clearInfoMsg(model: PieViewModel, delay: Long) {
    delay(delay)
    model._uiState.value = model.uiState.value.copy(infoMsg = "")
}
