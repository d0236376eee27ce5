package com.solmenia.magpie.grpc

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

sealed class UserEvent {
    companion object {
        private const val TAG = "FrameEvent"
        /**
         * Each event pairs an Int code with a lowercase string name; add or change both together.
         */
        const val REGISTER_CODE = 1
        const val REGISTER = "register"
        const val UPDATE_CODE = 2
        const val UPDATE = "update"
        const val RESET_PASSWORD_CODE = 3
        const val RESET_PASSWORD = "reset_password"
        const val RECHARGE_CODE = 4
        const val RECHARGE = "recharge"
        const val LOGIN_CODE = 17
        const val LOGIN = "login"
        const val LOGOUT_CODE = 18
        const val LOGOUT = "logout"
        const val CREATE_CHAT_CODE = 24
        const val CREATE_CHAT = "create_chat"
        const val CLOSE_CHAT_CODE = 25
        const val CLOSE_CHAT = "close_chat"
        const val TALK_CODE = 49
        private const val TALK = "talk"
        /**
         * The talk sub-codes are Bytes in their own numbering, separate from the Int event codes,
         * so ask starts at 0.
         */
        const val TALK_MEM_CODE: Byte = 1
        const val TALK_ASK_CODE: Byte = 0
        const val TALK_END_CODE: Byte = 2
        const val TALK_SETTINGS_CODE: Byte = 3

    }

    @Serializable
    data class CloseChatRequest(
        val request: String,
        val account: UInt
    ) : UserEvent()

    /**
     * SerialName maps snake_case wire keys to camelCase properties. after is a signed Int, unlike
     * the UInt counts, so it can hold negative values.
     */
    @Serializable
    data class CloseChatResponse(
        val response: String,
        val account: UInt,
        @SerialName("chat_name")
        val chatName: String,
        val minutes: UInt,
        val fee: UInt,
        val after: Int,
        @SerialName("ack_code")
        val ackCode: UInt,
        @SerialName("err_msg")
        val errMsg: String
    ) : UserEvent()

}
