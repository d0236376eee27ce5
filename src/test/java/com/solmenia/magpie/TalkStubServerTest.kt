package com.solmenia.magpie

import android.net.Uri
import com.solmenia.magpie.content.model.TalkConfig
import com.solmenia.magpie.grpc.AckCode
import com.solmenia.magpie.grpc.TalkServer
import com.solmenia.magpie.grpc.UserEvent
import com.solmenia.magpie.grpc.UserRequest
import com.solmenia.magpie.stub.TalkStubServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TalkStubServerTest {
    @Test
    fun appTalksToTheStandIn() = runBlocking {
        val stub = TalkStubServer().also { it.start() }
        val app = RuntimeEnvironment.getApplication()
        // The app's own client: mutual TLS with the certificates in its assets
        val server = TalkServer(Uri.parse(app.getString(R.string.server_url)), app.assets)
        try {
            val reg = UserRequest.userRegister(server, "Ann", "ann@example.org", 123456u) as UserEvent.RegisterResponse
            assertEquals(0u, reg.ackCode)
            val id = reg.account
            val again = UserRequest.userLogin(server, id, 123456u) as UserEvent.LoginResponse
            assertEquals(AckCode.LOGIN_ALREADY_LOGGED.toUInt(), again.ackCode)
            UserRequest.userLogout(server, id)
            val login = UserRequest.userLogin(server, id, 123456u) as UserEvent.LoginResponse
            assertEquals(0u, login.ackCode)
            val asst = login.assistants[0]
            val recharge = UserRequest.userRecharge(server, id, "B3N8P5R1") as UserEvent.RechargeResponse
            assertEquals(200, recharge.after)
            assertEquals(0u, (UserRequest.userCreateChat(server, id, asst) as UserEvent.CreateChatResponse).ackCode)
            assertEquals(0u, (UserRequest.userTalkMem(server, id, asst, TalkConfig.default, arrayOf("hi")) as UserEvent.TalkResponse).ackCode)
            assertEquals(0u, (UserRequest.userTalkAsk(server, id, asst, "[repeat once] Good morning", ByteArray(0)) as UserEvent.TalkResponse).ackCode)
            val (_, answer) = UserRequest.userHear(server, asst, id)!!
            assertEquals("[repeat once] Good morning", answer!!.first)
            assertEquals("Good morning", answer.second)
            assertTrue(answer.third!!.size > 44)
            assertEquals(null, UserRequest.userHear(server, asst, id)!!.second)
            val close = UserRequest.userCloseChat(server, id) as UserEvent.CloseChatResponse
            assertEquals(199, close.after)
            assertEquals(0u, (UserRequest.userTalkEnd(server, id, asst) as UserEvent.TalkResponse).ackCode)
        } finally {
            server.close()
            stub.stop()
        }
    }
}
