package com.solmenia.magpie.grpc

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// This file shows part of the class UserEvent: its two nested serializable
// reset-password types, a request and a response.
// Used here, declared in other parts:
//   companion object Companion
sealed class UserEvent {
    // Reset request

    @Serializable
    data class ResetPasswordRequest(
        val request: String,
        val account: UInt,
        val email: String
    ): UserEvent()

    /**
     * The SerialName annotations keep the wire keys "ack_code" and "err_msg", so renaming these
     * Kotlin properties leaves the serialized form unchanged.
     */
    @Serializable
    data class ResetPasswordResponse(
        val response: String,
        val account: UInt,
        val email: String,
        @SerialName("ack_code")
        val ackCode: UInt,
        @SerialName("err_msg")
        val errMsg: String
    ): UserEvent()
}
