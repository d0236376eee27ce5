// Stand-in for the app maker's Talk gRPC server (service data.Talk: UserSay, UserHear), which
// can't be had. Written from the app's callers (grpc/TalkServer.kt, grpc/UserRequest.kt,
// grpc/UserEvent.kt, grpc/AckCode.kt, content/PieViewModel.kt): accounts, points and chats are
// kept in memory for the run, and the assistants are a plain stand-in that echoes the question
// without its [instruction] tag and voices the answer as a tone. Mutual TLS with the keys in
// stubs/server/certs; recharge codes from stubs/server/recharge-codes.txt.
// Start: mvn -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.solmenia.magpie.stub.TalkStubServerKt [-Dexec.args=PORT]
package com.solmenia.magpie.stub

import com.google.protobuf.ByteString
import com.solmenia.magpie.data.TalkGrpcKt
import com.solmenia.magpie.data.UserHearRequest
import com.solmenia.magpie.data.UserHearResponse
import com.solmenia.magpie.data.UserSayRequest
import com.solmenia.magpie.data.UserSayResponse
import com.solmenia.magpie.grpc.AckCode
import com.solmenia.magpie.grpc.UserEvent
import com.solmenia.magpie.grpc.UserEvent.CloseChatRequest
import com.solmenia.magpie.grpc.UserEvent.CloseChatResponse
import com.solmenia.magpie.grpc.UserEvent.CreateChatRequest
import com.solmenia.magpie.grpc.UserEvent.CreateChatResponse
import com.solmenia.magpie.grpc.UserEvent.LoginRequest
import com.solmenia.magpie.grpc.UserEvent.LoginResponse
import com.solmenia.magpie.grpc.UserEvent.LogoutRequest
import com.solmenia.magpie.grpc.UserEvent.LogoutResponse
import com.solmenia.magpie.grpc.UserEvent.RechargeRequest
import com.solmenia.magpie.grpc.UserEvent.RechargeResponse
import com.solmenia.magpie.grpc.UserEvent.RegisterRequest
import com.solmenia.magpie.grpc.UserEvent.RegisterResponse
import com.solmenia.magpie.grpc.UserEvent.ResetPasswordRequest
import com.solmenia.magpie.grpc.UserEvent.ResetPasswordResponse
import com.solmenia.magpie.grpc.UserEvent.TalkMemory
import com.solmenia.magpie.grpc.UserEvent.TalkResponse
import com.solmenia.magpie.grpc.UserEvent.TalkSettings
import com.solmenia.magpie.grpc.UserEvent.UpdateRequest
import com.solmenia.magpie.grpc.UserEvent.UpdateResponse
import io.grpc.Server
import io.grpc.Status
import io.grpc.TlsServerCredentials
import io.grpc.okhttp.OkHttpServerBuilder
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.PI
import kotlin.math.sin
import kotlin.random.Random
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class TalkStubServer(
    val port: Int = PORT,
    private val dir: File = File("stubs/server"),
) : TalkGrpcKt.TalkCoroutineImplBase() {
    companion object {
        const val PORT = 50443
        /** The stand-in's assistants; the login reply pairs each with its open talks. */
        val ASSISTANTS = listOf(1u, 2u)
        const val FEE_PER_MINUTE = 1
    }

    private class Chat(val name: String, val asst: UInt, val start: Long)

    private class Account(
        val id: UInt, var name: String, var email: String, var password: UInt,
        var points: Int, val regDate: String, var logDate: String,
    ) {
        var logged = false
        var chat: Chat? = null
    }

    private val accounts = mutableMapOf<UInt, Account>()
    private var nextId = 10001u
    private var talkNum = 0u
    // user -> hear frames waiting for UserHear
    private val answers = mutableMapOf<UInt, ArrayDeque<ByteString>>()
    // code -> points; a used code is removed
    private val codes = File(dir, "recharge-codes.txt").readLines()
        .filter { it.isNotBlank() && !it.startsWith("#") }
        .associate { it.split(" ").let { (c, p) -> c to p.toInt() } }.toMutableMap()
    private var server: Server? = null

    fun start(): Server = OkHttpServerBuilder.forPort(
        InetSocketAddress(InetAddress.getLoopbackAddress(), port),
        TlsServerCredentials.newBuilder()
            .keyManager(File(dir, "certs/pie-cert.pem"), File(dir, "certs/pie-key.pem"))
            .trustManager(File(dir, "certs/cli-cert.pem"))
            .clientAuth(TlsServerCredentials.ClientAuth.REQUIRE)
            .build()
    ).addService(this).build().start().also { server = it }

    fun stop() {
        server?.shutdownNow()?.awaitTermination(5, TimeUnit.SECONDS)
        server = null
    }

    override suspend fun userSay(request: UserSayRequest): UserSayResponse =
        UserSayResponse.newBuilder()
            .setGenre(request.genre)
            .setMessage(say(request.from.toUInt(), request.genre, request.data))
            .build()

    override suspend fun userHear(request: UserHearRequest): UserHearResponse =
        UserHearResponse.newBuilder()
            .setFrom(request.from).setTo(request.to).setGenre(UserEvent.TALK_CODE)
            .setData(synchronized(this) { answers[request.to.toUInt()]?.removeFirstOrNull() } ?: ByteString.EMPTY)
            .build()

    @Synchronized
    private fun say(from: UInt, genre: Int, data: ByteString): String {
        val json = data.toStringUtf8()
        return when (genre) {
            UserEvent.REGISTER_CODE -> register(Json.decodeFromString(json))
            UserEvent.UPDATE_CODE -> update(Json.decodeFromString(json))
            UserEvent.RESET_PASSWORD_CODE -> resetPassword(Json.decodeFromString(json))
            UserEvent.RECHARGE_CODE -> recharge(Json.decodeFromString(json))
            UserEvent.LOGIN_CODE -> login(Json.decodeFromString(json))
            UserEvent.LOGOUT_CODE -> logout(Json.decodeFromString(json))
            UserEvent.CREATE_CHAT_CODE -> createChat(Json.decodeFromString(json))
            UserEvent.CLOSE_CHAT_CODE -> closeChat(Json.decodeFromString(json))
            UserEvent.TALK_CODE -> talk(from, data.toByteArray())
            else -> throw Status.UNIMPLEMENTED.withDescription("genre $genre").asException()
        }
    }

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

    private fun register(q: RegisterRequest): String {
        val taken = accounts.values.any { it.email == q.email }
        val a = if (taken) null else Account(nextId++, q.name, q.email, q.password, 0, now(), now())
            .also { it.logged = true; accounts[it.id] = it }
        return Json.encodeToString(RegisterResponse(UserEvent.REGISTER, a?.id ?: 0u, q.name, q.email,
            q.password, 0, a?.regDate ?: "", a?.logDate ?: "",
            if (taken) AckCode.REG_FAILED_CREATE_USER.toUInt() else 0u,
            if (taken) "email already registered" else ""))
    }

    private fun login(q: LoginRequest): String {
        val a = accounts[q.account]
        val ack = when {
            a == null -> AckCode.JOIN_INVALID_ID
            a.password != q.password -> AckCode.JOIN_WRONG_PASSWORD
            a.logged -> AckCode.LOGIN_ALREADY_LOGGED
            else -> AckCode.ACK_OK
        }
        val ok = a?.takeIf { ack == AckCode.ACK_OK }?.apply { logged = true; logDate = now() }
        val talks = ASSISTANTS.flatMap { id ->
            listOf(id, accounts.values.count { it.chat?.asst == id }.toUInt())
        }
        return Json.encodeToString(LoginResponse(UserEvent.LOGIN, q.account, ok?.name ?: "",
            ok?.email ?: "", ok?.points ?: 0, ok?.regDate ?: "", ok?.logDate ?: "",
            if (ok != null) talks.toUIntArray() else UIntArray(0), ack.toUInt(),
            if (ok != null) "" else "login refused"))
    }

    private fun logout(q: LogoutRequest): String {
        val a = accounts[q.account]
        val chat = a?.chat?.also { endChat(a, it) }
        a?.logged = false
        return Json.encodeToString(LogoutResponse(UserEvent.LOGOUT, q.account, chat?.name ?: "",
            if (a == null) AckCode.JOIN_INVALID_ID.toUInt() else 0u, if (a == null) "unknown account" else ""))
    }

    private fun update(q: UpdateRequest): String {
        val a = accounts[q.account]?.takeIf { it.logged }
            ?.apply { name = q.name; email = q.email; password = q.password }
        return Json.encodeToString(UpdateResponse(UserEvent.UPDATE, q.account, q.name, q.email,
            q.password, a?.points ?: 0, a?.regDate ?: "", a?.logDate ?: "",
            if (a == null) AckCode.UPD_FAILED_UPDATE_USER.toUInt() else 0u,
            if (a == null) "not logged in" else ""))
    }

    // Failure code: the update group's, as a reset changes the account's password.
    private fun resetPassword(q: ResetPasswordRequest): String {
        val a = accounts[q.account]?.takeIf { it.email == q.email }?.apply {
            password = Random.nextInt(100000, 100000000).toUInt()
            // the real server e-mails it
            println("TalkStubServer: account $id new password $password, for $email")
        }
        return Json.encodeToString(ResetPasswordResponse(UserEvent.RESET_PASSWORD, q.account, q.email,
            if (a == null) AckCode.UPD_FAILED_UPDATE_USER.toUInt() else 0u,
            if (a == null) "account and email do not match" else ""))
    }

    private fun recharge(q: RechargeRequest): String {
        val a = accounts[q.account]
        val change = if (a == null) null else codes.remove(q.code)
        if (a != null && change != null) a.points += change
        val ack = when {
            a == null -> AckCode.RECH_FAILED_ADD_POINTS
            change == null -> AckCode.RECH_INVALID_CODE
            else -> AckCode.ACK_OK
        }
        return Json.encodeToString(RechargeResponse(UserEvent.RECHARGE, q.account,
            (change ?: 0).toUInt(), a?.points ?: 0, ack.toUInt(), if (change == null) "invalid code" else ""))
    }

    private fun createChat(q: CreateChatRequest): String {
        val a = accounts[q.account]
        val ack = when {
            a == null || !a.logged || q.assistant !in ASSISTANTS -> AckCode.JOIN_INVALID_ID
            a.chat != null -> AckCode.JOIN_ALREADY_JOINED
            else -> AckCode.ACK_OK
        }
        val chat = if (ack != AckCode.ACK_OK) null else
            Chat("${q.account}-${q.assistant}-${System.currentTimeMillis()}", q.assistant, System.currentTimeMillis())
                .also { a!!.chat = it }
        return Json.encodeToString(CreateChatResponse(UserEvent.CREATE_CHAT, q.account, chat?.name ?: "",
            ack.toUInt(), if (chat == null) "cannot open a chat" else ""))
    }

    // Minutes since the chat opened, rounded up, and their fee, taken from the points.
    private fun endChat(a: Account, chat: Chat): Pair<Int, Int> {
        val minutes = ((System.currentTimeMillis() - chat.start + 59999) / 60000).toInt()
        a.points -= minutes * FEE_PER_MINUTE
        a.chat = null
        return minutes to minutes * FEE_PER_MINUTE
    }

    private fun closeChat(q: CloseChatRequest): String {
        val a = accounts[q.account]
        val chat = a?.chat
        val (minutes, fee) = if (chat == null) 0 to 0 else endChat(a, chat)
        return Json.encodeToString(CloseChatResponse(UserEvent.CLOSE_CHAT, q.account, chat?.name ?: "",
            minutes.toUInt(), fee.toUInt(), a?.points ?: 0,
            if (chat == null) AckCode.TALK_ERROR.toUInt() else 0u, if (chat == null) "no chat open" else ""))
    }

    // Genre 49: a 4-byte length prefix whose high byte carries the command, then the command's data.
    // End follows close_chat in the app, and the exercises ask while the chat is off (their modes
    // need no chat in TalkChatBoxSpeakCollector), so both need only the account, not an open chat.
    private fun talk(from: UInt, bytes: ByteArray): String {
        val buf = ByteBuffer.wrap(bytes)
        val head = buf.int
        val body = ByteArray(head and 0xFFFFFF).also { buf.get(it) }
        val a = accounts[from]
        val cmd = head.ushr(24).toByte()
        val ok = when {
            cmd == UserEvent.TALK_END_CODE -> a?.logged == true
            cmd == UserEvent.TALK_ASK_CODE -> (a?.logged == true).also { if (it) ask(from, ByteBuffer.wrap(body)) }
            a?.chat == null -> false
            cmd == UserEvent.TALK_MEM_CODE -> true.also { Json.decodeFromString<TalkMemory>(body.decodeToString()) }
            cmd == UserEvent.TALK_SETTINGS_CODE -> true.also { Json.decodeFromString<TalkSettings>(body.decodeToString()) }
            else -> false
        }
        return Json.encodeToString(TalkResponse("talk", if (ok) ++talkNum else 0u,
            if (ok) 0u else AckCode.TALK_ERROR.toUInt(), if (ok) "" else "no chat open"))
    }

    // Queues the stand-in assistant's answer as the frame UserRequest.userHear parses: command 0
    // and payload length, then question, answer and voice, each with its 4-byte length.
    private fun ask(user: UInt, buf: ByteBuffer) {
        val text = ByteArray(buf.int).also { buf.get(it) }.decodeToString()
        val voiceSize = buf.int
        val question = text.ifBlank { "(voice, $voiceSize bytes)" }
        val answer = question.replace(Regex("^\\[[^]]*]\\s*"), "").ifBlank { question }
        val q = question.encodeToByteArray()
        val t = answer.encodeToByteArray()
        val voice = wav(answer)
        val size = 12 + q.size + t.size + voice.size
        val frame = ByteBuffer.allocate(4 + size).putInt(size)
            .putInt(q.size).put(q).putInt(t.size).put(t).putInt(voice.size).put(voice)
        answers.getOrPut(user) { ArrayDeque() }.add(ByteString.copyFrom(frame.array()))
    }

    // 16-bit mono PCM WAV at 8 kHz: a 440 Hz tone of 60 ms per character (0.3 s to 10 s).
    private fun wav(text: String): ByteArray {
        val rate = 8000
        val n = rate * (text.length * 60).coerceIn(300, 10000) / 1000
        val b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + n * 2).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(n * 2)
        repeat(n) { b.putShort((8000 * sin(2 * PI * 440 * it / rate)).toInt().toShort()) }
        return b.array()
    }
}

fun main(args: Array<String>) {
    val stub = TalkStubServer(args.firstOrNull()?.toInt() ?: TalkStubServer.PORT)
    val server = stub.start()
    println("TalkStubServer listening on localhost:${stub.port}")
    server.awaitTermination()
}
