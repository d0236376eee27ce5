/*
 * Holds one immutable snapshot of what the screens show: user account data, chat and assistant
 * details, audio and exercise progress, and which menus and dialogs are visible. Every property
 * has a default, so constructing it with no arguments yields a complete starting state.
 */
package com.solmenia.magpie.domain

/**
 * As a data class it gets a generated copy(), so a change is made by copying with only the altered
 * properties named, and equality compares every property. The index properties default to -1,
 * which is below any valid zero-based position.
 */
data class UIState(
    val ackCode: UInt = 0u,
    val errMsg: String = "",
    val infoMsg: String = "",
    val userId: UInt = 0u,
    val userName: String = "",
    val userEmail: String = "",
    val userPassword: UInt = 0u,
    val userChanged: UInt = 0u,
    val userPoints: Int = 0,
    val userRegDate: String = "",
    val userLogDate: String = "",
    val logged: Boolean = false,
    val asstId: UInt = 0u,
    val chatOn: Boolean = false,
    val chatName: String = "",
    val asstPending: UInt = 0u,
    val asstMins: UInt = 0u,
    val asstFee: UInt = 0u,
    val useVoice: Boolean = true,
    val chatText: String = "",
    val hearProgress: Float = 0f,
    val waitProgress: Float = 0f,
    val explodedAudio: String = "",
    val explodeStartIndex: Int = -1,
    val explodeEndIndex: Int = -1,
    val searchIndex: Int = -1,
    val exerciseMode: UInt = 0u,
    val exerciseAnswer: String? = null,
    val exerciseAudio: String? = null,
    val audioIndex: Int = -1,
    val audioName: String = "",
    val audioProgress: Float = 0f,
    val showToolbar: Boolean = true,
    val showMenu: Boolean = false,
    val showQuitAppDialog: Boolean = false,
    val showResetPasswordDialog: Boolean = false,
    val showCreateChatDialog: Boolean = false,
    val showCloseChatDialog: Boolean = false,
    val showCloseSpeakingDialog: Boolean = false,
    val showCloseListeningDialog: Boolean = false,
    val showClearHistoryDialog: Boolean = false,
    val showLogoutDialog: Boolean = false
)
