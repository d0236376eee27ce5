package com.solmenia.magpie.grpc

import android.util.Log
import com.google.protobuf.ByteString
import com.google.protobuf.kotlin.toByteStringUtf8
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

sealed class UserEvent {
    companion object {
        // Picks the response type from the "response" field of the JSON object.
        fun decode(str: String): UserEvent? = try {
            // A missing "response" field yields null; a non-object root or a non-primitive
            // "response" throws and is caught below. Any unlisted response value returns null
            // without logging.
            val res = Json.parseToJsonElement(str).jsonObject["response"]?.jsonPrimitive?.content
            when (res) {
                "register" -> Json.Default.decodeFromString<RegisterResponse>(str)
                "update" -> Json.Default.decodeFromString<UpdateResponse>(str)
                "reset_password" -> Json.Default.decodeFromString<ResetPasswordResponse>(str)
                "recharge" -> Json.Default.decodeFromString<RechargeResponse>(str)
                "login" -> Json.Default.decodeFromString<LoginResponse>(str)
                "logout" -> Json.Default.decodeFromString<LogoutResponse>(str)
                "create_chat" -> Json.Default.decodeFromString<CreateChatResponse>(str)
                "close_chat" -> Json.Default.decodeFromString<CloseChatResponse>(str)
                "talk" -> Json.Default.decodeFromString<TalkResponse>(str)
                else -> null
            }
        } catch (e: SerializationException) {
            // SerializationException must be caught before Exception, which would otherwise absorb
            // it.
            Log.e("FrameEvent", "decode: invalid json string", e)
            null
        } catch (e: Exception) {
            Log.e("FrameEvent", "decode: exception", e)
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

    /**
     * This is an outgoing request only; decode never produces it.
     */
    @Serializable
    data class CreateChatRequest(val request: String, val account: UInt, val assistant: UInt) : UserEvent()
}
