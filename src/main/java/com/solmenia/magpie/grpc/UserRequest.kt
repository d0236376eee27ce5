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
        return UserEvent.encode(
            UserEvent.RegisterRequest("register", name, email, password)
        )?.run {
            server.userSay(0u, 0u, 1, this)
        }?.run {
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
            UserEvent.UpdateRequest("update", id, name, email, password)
        )?.run {
            server.userSay(0u, 0u, 2, this)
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
            UserEvent.ResetPasswordRequest("reset_password", id, email)
        )?.run {
            server.userSay(0u, 0u, 3, this)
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
            UserEvent.RechargeRequest("recharge", id, code)
        )?.run {
            server.userSay(0u, 0u, 4, this)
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
            UserEvent.LoginRequest("login", id, password)
        )?.run {
            server.userSay(0u, 0u, 17, this)
        }?.run {
            UserEvent.decode(second)
        }
    }

    suspend fun userLogout(
        server: TalkServer,
        id: UInt,
    ): UserEvent? {
        return UserEvent.encode(
            UserEvent.LogoutRequest("logout", id)
        )?.run {
            server.userSay(0u, 0u, 18, this)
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
            UserEvent.CreateChatRequest("create_chat", id, assistant)
        )?.run {
            server.userSay(0u, 0u, 24, this)
        }?.run {
            UserEvent.decode(second)
        }
    }

    suspend fun userCloseChat(
        server: TalkServer,
        id: UInt,
    ): UserEvent? {
        return UserEvent.encode(
            UserEvent.CloseChatRequest("close_chat", id)
        )?.run {
            server.userSay(0u, 0u, 25, this)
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
        val txt = text.encodeToByteArray()
        val ByteBuffer = ByteBuffer.allocate(txt.size + voice.size + 8)
        ByteBuffer.putInt(txt.size)
        ByteBuffer.put(txt)
        ByteBuffer.putInt(voice.size)
        ByteBuffer.put(voice)
        return userTalkData(server, src, dst, 0, ByteBuffer.array())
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
            userTalkData(server, src, dst, 1, this.toByteArray())
        }
    }

    suspend fun userTalkEnd(
        server: TalkServer,
        src: UInt,
        dst: UInt,
    ): UserEvent? {
        return userTalkData(server, src, dst, 2, byteArrayOf(0, 0, 0, 0))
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
            userTalkData(server, src, dst, 3, this.toByteArray())
        }
    }

    private suspend fun userTalkData(
        server: TalkServer,
        src: UInt,
        dst: UInt,
        cmd: Byte,
        data: ByteArray,
    ): UserEvent? {
        val ByteBuffer = ByteBuffer.allocate(data.size + 4)
        ByteBuffer.putInt(data.size)
        ByteBuffer.put(data)
        // The high byte of the length prefix carries the command
        return ByteBuffer.array().apply {
            this[0] = cmd
        }.toByteString().run {
            server.userSay(src, dst, 49, this)
        }?.run {
            UserEvent.decode(second)
        }
    }

    suspend fun userHear(
        server: TalkServer,
        src: UInt,
        dst: UInt,
    ): Pair<Int, Triple<String?, String?, ByteArray?>?>? {
        return server.userHear(src, dst)?.run {
            Pair(
                first,
                second.takeIf { it.isNotEmpty() }?.toByteArray()?.let { bytes ->
                    ByteBuffer.wrap(bytes).run {
                        // High byte: command (must be 0), low 24 bits: payload length
                        val len1 = getInt()
                        val len2 = len1 and 0xFFFFFF
                        if (len1.shr(24) != 0) {
                            null
                        } else if (len2 + 4 != bytes.size) {
                            null
                        } else {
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
                            Triple(msg, emo, voc)
                        }
                    }
                }
            )
        }
    }
}
