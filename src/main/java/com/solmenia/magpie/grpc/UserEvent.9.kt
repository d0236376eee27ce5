package com.solmenia.magpie.grpc

import com.solmenia.magpie.content.model.TalkConfig
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

sealed class UserEvent {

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
}
