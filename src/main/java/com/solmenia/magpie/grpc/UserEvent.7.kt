package com.solmenia.magpie.grpc

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Encoding as UserEvent adds a type discriminator that names the subclass.
 */
@Serializable
sealed class UserEvent {

    /**
     * No field has a default, so decoding fails if any key is missing.
     */
    @Serializable
    data class RegisterResponse(
        val response: String,
        val account: UInt,
        val name: String,
        val email: String,
        val password: UInt,
        val points: Int,
        @SerialName("reg_date")
        val regDate: String,
        @SerialName("log_date")
        val logDate: String,
        @SerialName("ack_code")
        val ackCode: UInt,
        @SerialName("err_msg")
        val errMsg: String,
    ) : UserEvent()
}
