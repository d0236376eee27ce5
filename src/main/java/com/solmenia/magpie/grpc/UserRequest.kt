/*
 * Builds binary request frames for a TalkServer and decodes its replies. Account and chat calls
 * encode a UserEvent request, send it through userSay with zero source and destination and a
 * per-operation code, and decode the second element of the returned pair. Talk calls wrap a
 * payload in a length-prefixed frame whose top byte is replaced by a sub-command, then send it
 * under TALK_CODE with the real source and destination. userHear fetches a reply frame and splits
 * it into two strings and a byte array. The object keeps no state between calls, so the calls can
 * run in any order.
 */
package com.solmenia.magpie.grpc

import com.google.protobuf.kotlin.isNotEmpty
import com.google.protobuf.kotlin.toByteString
import com.solmenia.magpie.content.model.TalkConfig
import java.nio.ByteBuffer

object UserRequest {
    private const val TAG = "UserRequest"

    suspend fun userRegister(
        server: TalkServer,
        name: String,
        email: String,
        password: UInt
    ): UserEvent? {
        // If encode returns null, or userSay returns null, the safe-call chain stops and the
        // method returns null. The other account and chat methods follow the same pattern.
        return UserEvent.encode(
            UserEvent.RegisterRequest(UserEvent.REGISTER, name, email, password)
        )?.run {
            // Account operations use source and destination 0u, so only the operation code tells
            // the server what to do.
            server.userSay(0u, 0u, UserEvent.REGISTER_CODE, this)
        }?.run {
            // Only the second element of the reply pair is decoded, and the first element is
            // ignored.
            UserEvent.decode(second)
        }
    }

    suspend fun userUpdate(
        server: TalkServer,
        id: UInt,
        name: String,
        email: String,
        password: UInt
    ): UserEvent? {
        return UserEvent.encode(
            UserEvent.UpdateRequest(UserEvent.UPDATE, id, name, email, password)
        )?.run {
            server.userSay(0u, 0u, UserEvent.UPDATE_CODE, this)
        }?.run {
            UserEvent.decode(second)
        }
    }

    suspend fun userResetPassword(
        server: TalkServer,
        id: UInt,
        email: String
    ): UserEvent? {
        return UserEvent.encode(
            UserEvent.ResetPasswordRequest(UserEvent.RESET_PASSWORD, id, email)
        )?.run {
            server.userSay(0u, 0u, UserEvent.RESET_PASSWORD_CODE, this)
        }?.run {
            UserEvent.decode(second)
        }
    }

    suspend fun userRecharge(
        server: TalkServer,
        id: UInt,
        code: String
    ): UserEvent? {
        return UserEvent.encode(
            UserEvent.RechargeRequest(UserEvent.RECHARGE, id, code)
        )?.run {
            server.userSay(0u, 0u, UserEvent.RECHARGE_CODE, this)
        }?.run {
            UserEvent.decode(second)
        }
    }

    suspend fun userLogin(
        server: TalkServer,
        id: UInt,
        password: UInt
    ): UserEvent? {
        return UserEvent.encode(
            UserEvent.LoginRequest(UserEvent.LOGIN, id, password)
        )?.run {
            server.userSay(0u, 0u, UserEvent.LOGIN_CODE, this)
        }?.run {
            UserEvent.decode(second)
        }
    }

    suspend fun userLogout(
        server: TalkServer,
        id: UInt,
    ): UserEvent? {
        return UserEvent.encode(
            UserEvent.LogoutRequest(UserEvent.LOGOUT, id)
        )?.run {
            server.userSay(0u, 0u, UserEvent.LOGOUT_CODE, this)
        }?.run {
            UserEvent.decode(second)
        }
    }

    suspend fun userCreateChat(
        server: TalkServer,
        id: UInt,
        assistant: UInt,
    ): UserEvent? {
        return UserEvent.encode(
            UserEvent.CreateChatRequest(UserEvent.CREATE_CHAT, id, assistant)
        )?.run {
            server.userSay(0u, 0u, UserEvent.CREATE_CHAT_CODE, this)
        }?.run {
            UserEvent.decode(second)
        }
    }

    suspend fun userCloseChat(
        server: TalkServer,
        id: UInt,
    ): UserEvent? {
        return UserEvent.encode(
            UserEvent.CloseChatRequest(UserEvent.CLOSE_CHAT, id)
        )?.run {
            server.userSay(0u, 0u, UserEvent.CLOSE_CHAT_CODE, this)
        }?.run {
            UserEvent.decode(second)
        }
    }

    suspend fun userTalkAsk(
        server: TalkServer,
        src: UInt,
        dst: UInt,
        text: String,
        voice: ByteArray,
    ): UserEvent? {
        // Frame layout, with ByteBuffer's default big-endian order: a 4-byte text length, the
        // UTF-8 text, a 4-byte voice length, then the voice bytes. For example, text "hi" with 3
        // voice bytes gives 2+3+8 = 13 bytes.
        val txt = text.encodeToByteArray()
        val buffer = ByteBuffer.allocate(txt.size + voice.size + 8)
        buffer.putInt(txt.size)
        buffer.put(txt)
        buffer.putInt(voice.size)
        buffer.put(voice)
        return userTalkData(server, src, dst, UserEvent.TALK_ASK_CODE, buffer.array())
    }

    suspend fun userTalkMem(
        server: TalkServer,
        src: UInt,
        dst: UInt,
        config: TalkConfig,
        mem: Array<String>,
    ): UserEvent? {
        return UserEvent.encode(
            UserEvent.TalkMemory(
                config,
                mem
            )
        )?.run {
            // The encoded ByteString becomes raw bytes here, so userTalkData can put its own
            // length prefix in front of it.
            userTalkData(server, src, dst, UserEvent.TALK_MEM_CODE, this.toByteArray())
        }
    }

    suspend fun userTalkEnd(
        server: TalkServer,
        src: UInt,
        dst: UInt,
    ): UserEvent? {
        // The payload is four zero bytes, so the frame sent is 8 bytes with cmd in its first byte.
        return userTalkData(server, src, dst, UserEvent.TALK_END_CODE, byteArrayOf(0, 0, 0, 0))
    }

    suspend fun userTalkSettings(
        server: TalkServer,
        src: UInt,
        dst: UInt,
        config: TalkConfig,
    ): UserEvent? {
        return UserEvent.encode(
            UserEvent.TalkSettings(config)
        )?.run {
            userTalkData(server, src, dst, UserEvent.TALK_SETTINGS_CODE, this.toByteArray())
        }
    }

    private suspend fun userTalkData(
        server: TalkServer,
        src: UInt,
        dst: UInt,
        cmd: Byte,
        data: ByteArray,
    ): UserEvent? {
        // The payload length must stay below 2^24, so that the prefix's top byte is free for cmd.
        // For example, 10 bytes of data give the prefix 00 00 00 0A, which is sent as cmd 00 00
        // 0A.
        val buffer = ByteBuffer.allocate(data.size + 4)
        buffer.putInt(data.size)
        buffer.put(data)
        // The high byte of the length prefix carries the command
        return buffer.array().apply {
            this[0] = cmd
        }.toByteString().run {
            server.userSay(src, dst, UserEvent.TALK_CODE, this)
        }?.run {
            UserEvent.decode(second)
        }
    }

    suspend fun userHear(
        server: TalkServer,
        src: UInt,
        dst: UInt,
    ): Pair<Int, Triple<String?, String?, ByteArray?>?>? {
        // A null result from the server gives null. An empty payload gives the server's first
        // value paired with null.
        return server.userHear(src, dst)?.run {
            Pair(
                first,
                second.takeIf { it.isNotEmpty() }?.toByteArray()?.let { bytes ->
                    ByteBuffer.wrap(bytes).run {
                        // High byte: command (must be 0), low 24 bits: payload length
                        val len1 = getInt()
                        // The low 24 bits must equal the bytes that follow the prefix. For a
                        // 20-byte reply, len2 must be 16, or the payload is null.
                        val len2 = len1 and 0xFFFFFF
                        if (len1.shr(24) != 0) {
                            null
                        } else if (len2 + 4 != bytes.size) {
                            null
                        } else {
                            // Each field is a 4-byte count followed by that many bytes. A count of
                            // zero or less gives null and reads no data, and a count larger than
                            // what remains makes get throw BufferUnderflowException.
                            val msg = getInt().takeIf { it > 0 }?.let { size ->
                                ByteArray(size).let {
                                    get(it)
                                    it.decodeToString()
                                }
                            }
                            val emo = getInt().takeIf { it > 0 }?.let { size ->
                                ByteArray(size).let {
                                    get(it)
                                    it.decodeToString()
                                }
                            }
                            val voc = getInt().takeIf { it > 0 }?.let { size ->
                                ByteArray(size).also {
                                    get(it)
                                }
                            }
                            // The order is message text, the second decoded string, then the raw
                            // voice bytes, each of which may be null.
                            Triple(msg, emo, voc)
                        }
                    }
                }
            )
        }
    }
}
