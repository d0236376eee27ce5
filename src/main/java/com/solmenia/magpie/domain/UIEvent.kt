/*
 * Defines the closed set of events that the user interface can raise, each data class carrying the
 * new value for one piece of screen state. Data objects carry no payload. Because the class is
 * sealed, a `when` over UIEvent can be exhaustive without an else branch, so adding a case makes
 * every such expression fail to compile until it handles the new case.
 */
package com.solmenia.magpie.domain

sealed class UIEvent {
    data class VocalIdChanged(val id: Int) : UIEvent()

    data class ExplodeAudioChanged(val name: String) : UIEvent()

    data class ExplodeIndicesChanged(val start: Int, val end: Int) : UIEvent()

    /**
     * The mode is a UInt, so an Int value must be converted, for example with toUInt, before
     * building this event.
     */
    data class ExerciseModeChanged(val mode: UInt) : UIEvent()

    data class ExerciseAudioChanged(val audio: String?) : UIEvent()

    data class ExerciseAnswerChanged(val answer: String?) : UIEvent()

    data class ExerciseRatingChanged(val index: Int, val rating: Float) : UIEvent()

    data class SearchIndexChanged(val index: Int) : UIEvent()

    data class ShowCreateChatDialogChanged(val on: Boolean) : UIEvent()

    data class ShowLogoutDialogChanged(val on: Boolean) : UIEvent()

    data class ShowResetPasswordDialogChanged(val on: Boolean) : UIEvent()

    data class ShowClearHistoryDialogChanged(val on: Boolean) : UIEvent()

    data class ShowCloseChatDialogChanged(val on: Boolean) : UIEvent()

    data class ShowQuitAppDialogChanged(val on: Boolean) : UIEvent()

    data class InfoMessageChanged(val message: String, val waitTimeout: Long) : UIEvent()

    /**
     * Carries no value, unlike ShowMenuChanged, which names the explicit target state.
     */
    data object ToggleShowMenu : UIEvent()

    data class ShowMenuChanged(val on: Boolean) : UIEvent()

    data object ToggleHideText : UIEvent()

    /**
     * Every field is nullable, so an instance may carry any subset of index, audio and progress.
     */
    data class AudioPlayChanged(
        val index: Int?,
        val audio: String?,
        val progress: Float?
    ) : UIEvent()

    data class ChatTextChanged(val text: String) : UIEvent()

    data object ToggleUseVoice : UIEvent()

    data class UseVoiceChanged(val on: Boolean) : UIEvent()

    data class HideTextChanged(val on: Boolean) : UIEvent()

    data class HearProgressChanged(val progress: Float) : UIEvent()

    data class WaitProgressChanged(val progress: Float) : UIEvent()

    data class ShowCloseSpeakingDialogChanged(val on: Boolean) : UIEvent()

    data class ShowCloseListeningDialogChanged(val on: Boolean) : UIEvent()

    data object ResponseTimeout : UIEvent()

    data object UserLogout : UIEvent()

    /**
     * The password is typed as UInt, so it can only hold a non-negative integer, never text.
     */
    data class UserPasswordChanged(val password: UInt) : UIEvent()
}
