package com.solmenia.magpie.grpc

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Sealed, so subclasses can only be declared in this package and module.
 */
sealed class UserEvent {
    /**
     * The empty companion object lets extension functions be declared on UserEvent itself.
     */
    companion object

    /**
     * The last four fields use snake_case wire keys; the rest keep their property names.
     */
    @Serializable
    data class UpdateResponse(
        val response: String,
        val account: UInt,
        val name: String,
        val email: String,
        val password: UInt,
        val points: Int,
        @SerialName("reg_date") val regDate: String,
        @SerialName("log_date") val logDate: String,
        @SerialName("ack_code") val ackCode: UInt,
        @SerialName("err_msg") val errMsg: String
    ): UserEvent()
}
