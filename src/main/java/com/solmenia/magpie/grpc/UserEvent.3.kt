package com.solmenia.magpie.grpc

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

sealed class UserEvent {

    companion object

    /**
     * SerialName maps the snake_case wire keys here; properties without it keep their own names as
     * keys.
     */
    @Serializable
    data class CreateChatResponse (
        val response: String,
        val account: UInt,
        @SerialName("chat_name")
        val chatName: String,
        @SerialName("ack_code")
        val ackCode: UInt,
        @SerialName("err_msg")
        val errMsg: String,
    ): UserEvent()

    @Serializable
    data class LoginRequest(
        val request: String,
        val account: UInt,
        val password: UInt,
    ): UserEvent()
}
