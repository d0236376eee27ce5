package com.solmenia.magpie.screen

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.content.model.TalkModel
import com.solmenia.magpie.domain.UIEvent
import com.solmenia.magpie.utils.Constants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Helpers behind the talk screen's lambdas: reading and writing compose state,
// scrolling the list, and handling the voice-listening toggle.
private fun readBoolState(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun writeBoolState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readStringState(state: MutableState<String>): String {
    return state.value
}

/**
 * The suspend scroll is launched in the caller's scope, so it is cancelled with that scope.
 */
fun scrollToItemOnClick(scope: CoroutineScope, model: PieViewModel, listState: LazyListState, index: Int) {
    scope.launch {
        scrollToSearchIndex(model, index, listState)
    }
}

fun scrollToStartOnClick(scope: CoroutineScope, listState: LazyListState) {
    scope.launch {
        scrollToTop(listState)
    }
}

fun scrollToModelOnClick(scope: CoroutineScope, listState: LazyListState, talk: TalkModel) {
    scope.launch {
        scrollToEnd(listState, talk)
    }
}

fun onListeningToggled(model: PieViewModel, message: String, talk: TalkModel, checked: Boolean) {
    if (checked) {
        // Voice use and the exercise mode change only when createListening succeeds; on failure
        // message is shown as an info message for 5000 ms.
        if (model.createListening(Constants.LISTENING_NUM)) {
            model.onUI(UIEvent.UseVoiceChanged(true))
            model.onUI(UIEvent.ExerciseModeChanged(2u))
            // This runs in viewModelScope on the main dispatcher, so it is cancelled when the view
            // model is cleared rather than when this screen's scope ends.
            model.viewModelScope.launch(Dispatchers.Main) {
                playFirstListeningQuestion(model, talk)
            }
        } else {
            model.onUI(UIEvent.InfoMessageChanged(message, Constants.INFO_MSG_TIMEOUT))
        }
    } else {
        // Unchecking outside mode 2 does nothing; in that mode it only asks for the close
        // dialog.
        if (model.uiState.value.exerciseMode == 2u) {
            model.onUI(UIEvent.ShowCloseListeningDialogChanged(true))
        }
    }
}
