/*
 * Wraps a coroutine gRPC stub for the talk service over a mutual-TLS channel whose certificates
 * and key come from the app assets. The constructor builds the channel and stub once. userSay and
 * userHear each send a single request and turn the reply into a pair, or return null after logging
 * any exception. close shuts the channel down, so it should come after the last call.
 */
package com.solmenia.magpie.grpc

import android.content.res.AssetManager
import android.net.Uri
import android.util.Log
import com.google.protobuf.ByteString
import com.solmenia.magpie.data.TalkGrpcKt
import com.solmenia.magpie.data.userHearRequest
import com.solmenia.magpie.data.userSayRequest
import io.grpc.Grpc
import io.grpc.ManagedChannel
import io.grpc.TlsChannelCredentials
import java.io.Closeable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor

class TalkServer(uri: Uri, assets: AssetManager) : Closeable {
    private val channel: ManagedChannel
    private val talker: TalkGrpcKt.TalkCoroutineStub

    companion object {
        private const val TAG = "TalkServer"
    }

    init {
        println("Connecting to ${uri.host}:${uri.port}")
        val pieCert = assets.open("certs/pie/pie-cert.der")
        val cliCert = assets.open("certs/cli/cli-cert.der")
        val cliKey = assets.open("certs/cli/cli_pkcs8_u.key")

        // Mutual TLS: trust the server certificate, present the client certificate and key
        val credentials = TlsChannelCredentials.newBuilder()
            .trustManager(pieCert)
            .keyManager(cliCert, cliKey)
            .build()
        channel = Grpc.newChannelBuilderForAddress(
            uri.host, uri.port, credentials
        )
            .executor(Dispatchers.IO.asExecutor())
            .build()
        talker = TalkGrpcKt.TalkCoroutineStub(channel)
    }

    override fun close() {
        // shutdownNow cancels calls still in flight instead of waiting for them, so a pending
        // userSay or userHear fails and returns null.
        channel.shutdownNow()
    }

    suspend fun userSay(from: UInt, to: UInt, genre: Int, data: ByteString): Pair<Int, String>? {
        try {
            val request = userSayRequest {
                // The UInt is reinterpreted bit for bit, so ids above Int.MAX_VALUE go out
                // negative; for example, 4294967295u is sent as -1.
                this.from = from.toInt()
                this.to = to.toInt()
                this.genre = genre
                this.data = data
            }
            val response = talker.userSay(request)
            return Pair(response.genre, response.message)
        } catch (e: Exception) {
            Log.e(TAG, "userSay: exception", e)
            return null
        }
    }

    suspend fun userHear(from: UInt, to: UInt): Pair<Int, ByteString>? {
        try {
            val request = userHearRequest {
                this.from = from.toInt()
                this.to = to.toInt()
            }
            val response = talker.userHear(request)
            // The reply's genre is paired with its raw payload bytes, the same genre and data
            // fields that userSay sends.
            return Pair(response.genre, response.data)
        } catch (e: Exception) {
            Log.e(TAG, "userHear: exception", e)
            return null
        }
    }
}
