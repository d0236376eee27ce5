package com.solmenia.magpie.grpc

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sealed, so each subclass is encoded with a type discriminator holding its fully qualified class
 * name.
 */
@Serializable
sealed class UserEvent {
    /**
     * ack_code and err_msg are the snake_case keys on the wire.
     */
    @Serializable
    data class RechargeResponse(
        val response: String,
        val account: UInt,
        val change: UInt,
        val after: Int,
        @SerialName("ack_code") val ackCode: UInt,
        @SerialName("err_msg") val errMsg: String
    ) : UserEvent()

    @Serializable
    data class RegisterRequest(
        val request: String,
        val name: String,
        val email: String,
        val password: UInt
    ) : UserEvent()

    companion object {

    }
}
