package com.solmenia.magpie.grpc

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sealed: subclasses serialize polymorphically, tagged with a class discriminator.
 */
@Serializable
sealed class UserEvent {
    /**
     * Three fields map to snake_case JSON keys.
     */
    @Serializable
    data class LogoutResponse(
        val response: String,
        val account: UInt,
        @SerialName("chat_name") val chatName: String,
        @SerialName("ack_code") val ackCode: UInt,
        @SerialName("err_msg") val errMsg: String
    ) : UserEvent()

    @Serializable
    data class RechargeRequest(val request: String, val account: UInt, val code: String) : UserEvent()

}
