/*
 * Robolectric tests of the rules beneath the account flows: UserEvent's JSON decode and encode,
 * PieViewModel.onResponse picking an assistant and keeping state on failure, and the binary frames
 * UserRequest sends and reads over gRPC. The frame tests run a Peer service on a TLS server on the
 * loopback address through withPeer. withPeer passes the app's TalkServer client and the peer to a
 * blocking block and tears both down afterwards. The peer records each say request and serves hear
 * frames from a queue in order.
 */
package com.solmenia.magpie

import android.net.Uri
import com.google.protobuf.ByteString
import com.solmenia.magpie.content.PieViewModel
import com.solmenia.magpie.content.model.TalkConfig
import com.solmenia.magpie.data.TalkGrpcKt
import com.solmenia.magpie.data.UserHearRequest
import com.solmenia.magpie.data.UserHearResponse
import com.solmenia.magpie.data.UserSayRequest
import com.solmenia.magpie.data.UserSayResponse
import com.solmenia.magpie.grpc.AckCode
import com.solmenia.magpie.grpc.TalkServer
import com.solmenia.magpie.grpc.UserEvent
import com.solmenia.magpie.grpc.UserEvent.CloseChatResponse
import com.solmenia.magpie.grpc.UserEvent.CreateChatResponse
import com.solmenia.magpie.grpc.UserEvent.LoginResponse
import com.solmenia.magpie.grpc.UserEvent.LogoutResponse
import com.solmenia.magpie.grpc.UserEvent.RechargeResponse
import com.solmenia.magpie.grpc.UserEvent.RegisterResponse
import com.solmenia.magpie.grpc.UserEvent.ResetPasswordResponse
import com.solmenia.magpie.grpc.UserEvent.TalkResponse
import com.solmenia.magpie.grpc.UserEvent.UpdateResponse
import com.solmenia.magpie.grpc.UserRequest
import io.grpc.TlsServerCredentials
import io.grpc.okhttp.OkHttpServerBuilder
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the account jobs rest on: the reply codec, the view model's response handling, the talk frames. */
@RunWith(RobolectricTestRunner::class)
class AccountRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun decodeReadsEachResponseByItsName() {
        // The expected login reply; the JSON below must decode to it field for field.
        val login = LoginResponse("login", 7u, "Ann", "a@b.org", 5, "r", "l", uintArrayOf(1u, 0u), 0u, "")
        val decoded = UserEvent.decode(
            """{"response":"login","account":7,"name":"Ann","email":"a@b.org","points":5,"reg_date":"r",""" +
                """"log_date":"l","assistants":[1,0],"ack_code":0,"err_msg":""}""") as LoginResponse
        // assistants is a UIntArray, so it is compared by content here; a data class compares
        // arrays by reference.
        assertEquals(listOf(1u, 0u), decoded.assistants.toList())
        // Copying the expected array into the decoded event lets equals check every other field.
        assertEquals(login, decoded.copy(assistants = login.assistants))
        // Each other reply is encoded with kotlinx serialization and must decode back to an equal
        // event, which keeps the field names on both sides in step.
        listOf(
            RegisterResponse("register", 7u, "Ann", "a@b.org", 123456u, 0, "r", "l", 0u, "").let { it to Json.encodeToString(it) },
            UpdateResponse("update", 7u, "Bo", "b@b.org", 654321u, 5, "r", "l", 1u, "x").let { it to Json.encodeToString(it) },
            ResetPasswordResponse("reset_password", 7u, "a@b.org", 0u, "").let { it to Json.encodeToString(it) },
            RechargeResponse("recharge", 7u, 100u, 105, 0u, "").let { it to Json.encodeToString(it) },
            LogoutResponse("logout", 7u, "chat", 0u, "").let { it to Json.encodeToString(it) },
            CreateChatResponse("create_chat", 7u, "chat", 0u, "").let { it to Json.encodeToString(it) },
            CloseChatResponse("close_chat", 7u, "chat", 3u, 3u, -1, 0u, "").let { it to Json.encodeToString(it) },
            TalkResponse("talk", 2u, 1u, "x").let { it to Json.encodeToString(it) },
        ).forEach { (event, json) -> assertEquals(event, UserEvent.decode(json)) }
        // An unknown name, a missing field or no JSON give no event
        assertNull(UserEvent.decode("""{"response":"hello","account":7}"""))
        // A talk reply lacking one of its fields is rejected rather than filled with a default.
        assertNull(UserEvent.decode("""{"response":"talk","num":2,"ack_code":0}"""))
        // Text that is not JSON gives null rather than throwing.
        assertNull(UserEvent.decode("talk"))
        // Requests go out as their own fields only; replies are not sent
        assertEquals("""{"request":"login","account":7,"password":123456}""",
            UserEvent.encode(UserEvent.LoginRequest("login", 7u, 123456u))!!.toStringUtf8())
        assertNull(UserEvent.encode(login))
    }

    @Test
    fun responsesChooseTheLeastBusyAssistantAndFailuresKeepTheAccount() {
        lateinit var model: PieViewModel
        // The activity is launched only to reach its view model; onResponse is then called
        // directly, with no server.
        launchMainActivity().onActivity { model = it.viewMdl }
        // Builds a login reply from an ack and a flat assistant list and returns onResponse's
        // success flag.
        fun login(ack: Int, vararg assistants: UInt) = model.onResponse(
            LoginResponse("login", 7u, "Ann", "a@b.org", 50, "r", "l", assistants, ack.toUInt(), ""))
        // Pairs of assistant and open talks: the least busy wins, the first of a tie, a lone id is dropped
        assertTrue(login(0, 7u, 3u, 9u, 1u, 4u, 1u, 5u))
        // Pairs (7,3), (9,1) and (4,1) leave 5 unpaired; 9 and 4 tie at one open talk, and 9 wins
        // because it is listed first.
        assertEquals(9u, model.uiState.value.asstId)
        assertEquals(app.getString(R.string.login_success_msg, 7, 9), model.uiState.value.infoMsg)
        // A nonzero ack changes only the ack and the message
        val before = model.uiState.value
        // Update and recharge failures return false; the later login failure overwrites their ack
        // and message, so the state must match before apart from those two.
        assertFalse(model.onResponse(UpdateResponse("update", 7u, "Bo", "b@b.org", 654321u, 0, "", "", AckCode.UPD_FAILED_UPDATE_USER.toUInt(), "x")))
        assertFalse(model.onResponse(RechargeResponse("recharge", 7u, 100u, 150, AckCode.RECH_INVALID_CODE.toUInt(), "x")))
        assertFalse(login(AckCode.JOIN_WRONG_PASSWORD))
        assertEquals(before.copy(ackCode = AckCode.JOIN_WRONG_PASSWORD.toUInt(),
            infoMsg = app.getString(R.string.login_failed_msg, 7)), model.uiState.value)
        // No assistant: logged in without service
        assertTrue(login(0))
        // With no pairs, asstId stays 0 and isAsstOn is false, yet onResponse still reports a
        // login.
        assertEquals(0u, model.uiState.value.asstId)
        assertFalse(model.isAsstOn)
        assertEquals(app.getString(R.string.login_no_service_msg, 7), model.uiState.value.infoMsg)
    }

    /** A peer on the server's address that records what the app says and answers hears from a queue. */
    private class Peer(private val frames: ArrayDeque<ByteArray>) : TalkGrpcKt.TalkCoroutineImplBase() {
        /**
         * Say requests in call order; the frame test destructures them in that order.
         */
        val said = mutableListOf<UserSayRequest>()
        /**
         * Every say gets the same talk reply with num 1, echoing the request's genre.
         */
        override suspend fun userSay(request: UserSayRequest): UserSayResponse = UserSayResponse.newBuilder()
            .setGenre(request.genre).setMessage("""{"response":"talk","num":1,"ack_code":0,"err_msg":""}""").build().also { said += request }
        /**
         * Each hear takes the next queued frame; an empty queue yields an empty payload, which the
         * hear test expects to read as no answer.
         */
        override suspend fun userHear(request: UserHearRequest): UserHearResponse = UserHearResponse.newBuilder()
            .setGenre(UserEvent.TALK_CODE).setData(ByteString.copyFrom(frames.removeFirstOrNull() ?: ByteArray(0))).build()
    }

    private fun withPeer(frames: List<ByteArray>, block: suspend (TalkServer, Peer) -> Unit) {
        val peer = Peer(ArrayDeque(frames))
        // The server's certificate and key, and the client certificate it trusts, are read from
        // stubs/server/certs relative to the working directory.
        val certs = File("stubs/server/certs")
        // Client authentication is required, so the app's TalkServer connects only by presenting a
        // certificate the trust manager accepts.
        val server = OkHttpServerBuilder.forPort(InetSocketAddress(InetAddress.getLoopbackAddress(), 50443),
            TlsServerCredentials.newBuilder().keyManager(File(certs, "pie-cert.pem"), File(certs, "pie-key.pem"))
                .trustManager(File(certs, "cli-cert.pem")).clientAuth(TlsServerCredentials.ClientAuth.REQUIRE).build())
            .addService(peer).build().start()
        // Built from the app's server_url, which must point at this loopback port for the peer to
        // be reached.
        val talk = TalkServer(Uri.parse(app.getString(R.string.server_url)), app.assets)
        // The client closes and the server shuts down even when an assertion fails, which frees
        // the port for the next test.
        try { runBlocking { block(talk, peer) } } finally { talk.close(); server.shutdownNow() }
    }

    @Test
    fun talkFramesCarryTheCommandInTheLengthsHighByte() = withPeer(emptyList()) { talk, peer ->
        assertEquals(1u, (UserRequest.userTalkAsk(talk, 5u, 1u, "hi", byteArrayOf(1, 2, 3)) as TalkResponse).num)
        UserRequest.userTalkMem(talk, 5u, 1u, TalkConfig.default, arrayOf("hi"))
        UserRequest.userTalkEnd(talk, 5u, 1u)
        UserRequest.userTalkSettings(talk, 5u, 1u, TalkConfig.default)
        // The four requests come back in the order the calls were made.
        val (ask, mem, end, settings) = peer.said
        assertEquals(listOf(5, 1, 49), listOf(ask.from, ask.to, ask.genre))
        // The ask frame's header holds command 0 and length 13: 4+2 for the length-prefixed "hi"
        // plus 4+3 for the three data bytes.
        assertArrayEquals(byteArrayOf(0, 0, 0, 13, 0, 0, 0, 2, 'h'.code.toByte(), 'i'.code.toByte(), 0, 0, 0, 3, 1, 2, 3),
            ask.data.toByteArray())
        // The end frame is command 2 with length 4, followed by four zero bytes.
        assertArrayEquals(byteArrayOf(2, 0, 0, 4, 0, 0, 0, 0), end.data.toByteArray())
        for ((cmd, said) in listOf(1 to mem, 3 to settings)) {
            // The first four bytes, read big-endian by ByteBuffer, split into the command in the
            // top byte and a 24-bit length of the rest.
            val head = ByteBuffer.wrap(said.data.toByteArray()).int
            assertEquals(listOf(cmd, said.data.size() - 4), listOf(head ushr 24, head and 0xFFFFFF))
        }
        // The memory frame's body after its 4-byte header is JSON that decodes back to the
        // remembered texts.
        val memory = Json.decodeFromString<UserEvent.TalkMemory>(mem.data.substring(4).toStringUtf8())
        assertEquals(listOf("hi"), memory.memory.toList())
    }

    @Test
    fun hearFramesNeedCommandZeroAndTheirOwnLength() {
        fun frame(cmd: Int, extra: Int, vararg parts: ByteArray): ByteArray {
            // Each part carries a 4-byte length prefix, so size counts 4 extra bytes per part.
            val size = parts.sumOf { it.size + 4 }
            // The header puts cmd in the top byte and size plus extra in the low 24 bits; extra
            // lets a frame misstate its own length.
            return ByteBuffer.allocate(4 + size).putInt((cmd shl 24) or (size + extra))
                .apply { parts.forEach { putInt(it.size).put(it) } }.array()
        }
        // Three one-byte parts give size 15: the good frame's header says 15, while the third
        // frame claims 16.
        val parts = arrayOf("q".toByteArray(), "a".toByteArray(), byteArrayOf(9))
        withPeer(listOf(frame(0, 0, *parts), frame(1, 0, *parts), frame(0, 1, *parts))) { talk, _ ->
            val (genre, answer) = UserRequest.userHear(talk, 1u, 5u)!!
            assertEquals(UserEvent.TALK_CODE, genre)
            assertEquals(listOf("q", "a"), listOf(answer!!.first, answer.second))
            // The third part stays raw bytes rather than text.
            assertArrayEquals(byteArrayOf(9), answer.third)
            // bad command byte, wrong length, nothing queued
            repeat(3) { assertNull(UserRequest.userHear(talk, 1u, 5u)!!.second) }
        }
    }
}
