package com.solmenia.magpie.grpc

import android.util.Log
import com.google.protobuf.ByteString
import com.google.protobuf.kotlin.toByteStringUtf8
import com.solmenia.magpie.content.model.TalkConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Represents a user-related event.
 *
 * UserEvent is a sealed class that defines different types of responses or requests
 * associated with user events such as login and logout operations.
 *
 * Sealed, so each subclass is encoded with a type discriminator holding its fully qualified class
 * name.
 *
 * Sealed, so subclasses can only be declared in this package and module.
 */
@Serializable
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

        // Picks the response type from the "response" field of the JSON object.
        fun decode(str: String): UserEvent? = try {
            // A missing "response" field yields null; a non-object root or a non-primitive
            // "response" throws and is caught below. Any unlisted response value returns null
            // without logging.
            val res = Json.parseToJsonElement(str).jsonObject["response"]?.jsonPrimitive?.content
            when (res) {
                REGISTER -> Json.Default.decodeFromString<RegisterResponse>(str)
                UPDATE -> Json.Default.decodeFromString<UpdateResponse>(str)
                RESET_PASSWORD -> Json.Default.decodeFromString<ResetPasswordResponse>(str)
                RECHARGE -> Json.Default.decodeFromString<RechargeResponse>(str)
                LOGIN -> Json.Default.decodeFromString<LoginResponse>(str)
                LOGOUT -> Json.Default.decodeFromString<LogoutResponse>(str)
                CREATE_CHAT -> Json.Default.decodeFromString<CreateChatResponse>(str)
                CLOSE_CHAT -> Json.Default.decodeFromString<CloseChatResponse>(str)
                TALK -> Json.Default.decodeFromString<TalkResponse>(str)
                else -> null
            }
        } catch (e: SerializationException) {
            // SerializationException must be caught before Exception, which would otherwise absorb
            // it.
            Log.e(TAG, "decode: invalid json string", e)
            null
        } catch (e: Exception) {
            Log.e(TAG, "decode: exception", e)
            null
        }

        /**
         * Each branch names its concrete type so encodeToString gets a serializer for that exact
         * type. Any other subtype yields null, and the JSON text is sent as UTF-8 bytes.
         */
        fun encode(e: UserEvent): ByteString? = when (e) {
            is RegisterRequest -> Json.Default.encodeToString(e)
            is UpdateRequest -> Json.Default.encodeToString(e)
            is ResetPasswordRequest -> Json.Default.encodeToString(e)
            is RechargeRequest -> Json.Default.encodeToString(e)
            is LoginRequest -> Json.Default.encodeToString(e)
            is LogoutRequest -> Json.Default.encodeToString(e)
            is CreateChatRequest -> Json.Default.encodeToString(e)
            is CloseChatRequest -> Json.Default.encodeToString(e)
            is TalkMemory -> Json.Default.encodeToString(e)
            is TalkSettings -> Json.Default.encodeToString(e)
            else -> null
        }?.toByteStringUtf8()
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

    /**
     * This is an outgoing request only; decode never produces it.
     */
    @Serializable
    data class CreateChatRequest(val request: String, val account: UInt, val assistant: UInt) : UserEvent()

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

    @Serializable
    data class TalkMemory(
        val config: TalkConfig,
        val memory: Array<String>
    ): UserEvent()

    /**
     * ackCode and errMsg are snake_case on the wire, so renaming the properties keeps the format.
     */
    @Serializable
    data class TalkResponse(
        val response: String,
        val num: UInt,
        @SerialName("ack_code")
        val ackCode: UInt,
        @SerialName("err_msg")
        val errMsg: String,
    ): UserEvent()

    @Serializable
    data class TalkSettings(
        val config: TalkConfig
    ): UserEvent()

    /**
     * The data class to handle a user update request.
     */
    @Serializable
    data class UpdateRequest(
        val request: String,
        val account: UInt,
        val name: String,
        val email: String,
        val password: UInt
    ) : UserEvent()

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
