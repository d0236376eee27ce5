package com.solmenia.magpie.grpc

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents a user-related event.
 *
 * UserEvent is a sealed class that defines different types of responses or requests
 * associated with user events such as login and logout operations.
 */
@Serializable
sealed class UserEvent {
    /**
     * Represents a login response event, containing details about a login operation outcome.
     *
     * @property response The response message of the login operation.
     * @property account The identifier of the user's account.
     * @property name The name associated with the user account.
     * @property email The email address of the user.
     * @property points The current points associated with the user account.
     * @property regDate The registration date of the user account (formatted as a string).
     * @property logDate The last login date of the user (formatted as a string).
     * @property assistants The associated assistant IDs, represented as unsigned integers.
     * @property ackCode The acknowledgement code of the response.
     * @property errMsg The error message of the response.
     */
    @Serializable
    data class LoginResponse(val response: String, val account: UInt, val name: String,
                             val email: String, val points: Int,
                             @SerialName("reg_date")val regDate: String,
                             @SerialName("log_date") val logDate: String,
                             val assistants: UIntArray,
                             @SerialName("ack_code")val ackCode: UInt,
                             @SerialName("err_msg")val errMsg: String
    ): UserEvent()

    /**
     * Represents a logout request initiated by a user.
     *
     * @property request The request message.
     * @property account The identifier of the user's account requesting logout.
     */
    @Serializable
    data class LogoutRequest(val request: String, val account: UInt): UserEvent()

}
