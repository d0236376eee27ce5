package com.solmenia.magpie.data

import io.grpc.CallOptions
import io.grpc.CallOptions.DEFAULT
import io.grpc.Channel
import io.grpc.Metadata
import io.grpc.MethodDescriptor
import io.grpc.ServerServiceDefinition
import io.grpc.ServerServiceDefinition.builder
import io.grpc.ServiceDescriptor
import io.grpc.Status.UNIMPLEMENTED
import io.grpc.StatusException
import io.grpc.kotlin.AbstractCoroutineServerImpl
import io.grpc.kotlin.AbstractCoroutineStub
import io.grpc.kotlin.ClientCalls.unaryRpc
import io.grpc.kotlin.ServerCalls.unaryServerMethodDefinition
import io.grpc.kotlin.StubFor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.JvmStatic

/**
 * Holder for Kotlin coroutine-based client and server APIs for data.Talk.
 */
object TalkGrpcKt {
  /**
   * This is the fully qualified proto name, package then service. gRPC builds each method path as
   * this name, a slash and the method name, for example data.Talk/UserSay.
   */
  const val SERVICE_NAME: String = "data.Talk"

  /**
   * JvmStatic lets Java callers reach the getter on TalkGrpcKt itself, with no INSTANCE in
   * between.
   */
  @JvmStatic
  val serviceDescriptor: ServiceDescriptor
    get() = TalkGrpc.getServiceDescriptor()

  /**
   * Each descriptor is read through TalkGrpc on every access and is not stored in this object.
   */
  val userSayMethod: MethodDescriptor<UserSayRequest, UserSayResponse>
    /**
     * The annotation sits on the getter because the property has no backing field. This exposes a
     * static getUserSayMethod() to Java.
     */
    @JvmStatic
    get() = TalkGrpc.getUserSayMethod()

  /**
   * This getter is read through TalkGrpc on every access, like the one above.
   */
  val userHearMethod: MethodDescriptor<UserHearRequest, UserHearResponse>
    @JvmStatic
    get() = TalkGrpc.getUserHearMethod()

  /**
   * This getter is read through TalkGrpc on every access, like the one above.
   */
  val aISayMethod: MethodDescriptor<AISayRequest, AISayResponse>
    @JvmStatic
    get() = TalkGrpc.getAISayMethod()

  /**
   * This getter is read through TalkGrpc on every access, like the one above.
   */
  val aIHearMethod: MethodDescriptor<AIHearRequest, AIHearResponse>
    @JvmStatic
    get() = TalkGrpc.getAIHearMethod()

  /**
   * A stub for issuing RPCs to a(n) data.Talk service as suspending coroutines.
   */
  @StubFor(TalkGrpc::class)
  class TalkCoroutineStub @JvmOverloads constructor(
    channel: Channel,
    callOptions: CallOptions = DEFAULT,
  ) : AbstractCoroutineStub<TalkCoroutineStub>(channel, callOptions) {
    // AbstractCoroutineStub calls this when a caller derives a stub with new call options, such as
    // a deadline. Returning a fresh instance leaves the original stub's options unchanged.
    override fun build(channel: Channel, callOptions: CallOptions): TalkCoroutineStub =
        TalkCoroutineStub(channel, callOptions)

    /**
     * Executes this RPC and returns the response message, suspending until the RPC completes
     * with [`Status.OK`][io.grpc.Status].  If the RPC completes with another status, a
     * corresponding
     * [StatusException] is thrown.  If this coroutine is cancelled, the RPC is also cancelled
     * with the corresponding exception as a cause.
     *
     * @param request The request message to send to the server.
     *
     * @param headers Metadata to attach to the request.  Most users will not need this.
     *
     * @return The single response from the server.
     */
    suspend fun userSay(request: UserSayRequest, headers: Metadata = Metadata()): UserSayResponse = unaryRpc(
      channel,
      TalkGrpc.getUserSayMethod(),
      request,
      callOptions,
      headers
    )
    /**
     * Executes this RPC and returns the response message, suspending until the RPC completes
     * with [`Status.OK`][io.grpc.Status].  If the RPC completes with another status, a
     * corresponding
     * [StatusException] is thrown.  If this coroutine is cancelled, the RPC is also cancelled
     * with the corresponding exception as a cause.
     *
     * @param request The request message to send to the server.
     *
     * @param headers Metadata to attach to the request.  Most users will not need this.
     *
     * @return The single response from the server.
     */
    suspend fun userHear(request: UserHearRequest, headers: Metadata = Metadata()): UserHearResponse = unaryRpc(
      channel,
      TalkGrpc.getUserHearMethod(),
      request,
      callOptions,
      headers
    )
    /**
     * Executes this RPC and returns the response message, suspending until the RPC completes
     * with [`Status.OK`][io.grpc.Status].  If the RPC completes with another status, a
     * corresponding
     * [StatusException] is thrown.  If this coroutine is cancelled, the RPC is also cancelled
     * with the corresponding exception as a cause.
     *
     * @param request The request message to send to the server.
     *
     * @param headers Metadata to attach to the request.  Most users will not need this.
     *
     * @return The single response from the server.
     */
    suspend fun aISay(request: AISayRequest, headers: Metadata = Metadata()): AISayResponse = unaryRpc(
      channel,
      TalkGrpc.getAISayMethod(),
      request,
      callOptions,
      headers
    )
    /**
     * Executes this RPC and returns the response message, suspending until the RPC completes
     * with [`Status.OK`][io.grpc.Status].  If the RPC completes with another status, a
     * corresponding
     * [StatusException] is thrown.  If this coroutine is cancelled, the RPC is also cancelled
     * with the corresponding exception as a cause.
     *
     * @param request The request message to send to the server.
     *
     * @param headers Metadata to attach to the request.  Most users will not need this.
     *
     * @return The single response from the server.
     */
    suspend fun aIHear(request: AIHearRequest, headers: Metadata = Metadata()): AIHearResponse = unaryRpc(
      channel,
      TalkGrpc.getAIHearMethod(),
      request,
      callOptions,
      headers
    )
  }

  /**
   * Skeletal implementation of the data.Talk service based on Kotlin coroutines.
   */
  abstract class TalkCoroutineImplBase(
    coroutineContext: CoroutineContext = EmptyCoroutineContext,
  ) : AbstractCoroutineServerImpl(coroutineContext) {
    /**
     * Returns the response to an RPC for data.Talk.UserSay.
     *
     * If this method fails with a [StatusException], the RPC will fail with the corresponding
     * [io.grpc.Status].  If this method fails with a [java.util.concurrent.CancellationException],
     * the RPC will fail
     * with status `Status.CANCELLED`.  If this method fails for any other reason, the RPC will
     * fail with `Status.UNKNOWN` with the exception as a cause.
     *
     * @param request The request from the client.
     */
    open suspend fun userSay(request: UserSayRequest): UserSayResponse = throw
        /**
         * This default makes a server that does not override the handler answer with UNIMPLEMENTED
         * rather than UNKNOWN. The description text is sent to the client with the status.
         */
        StatusException(UNIMPLEMENTED.withDescription("Method data.Talk.UserSay is unimplemented"))

    /**
     * Returns the response to an RPC for data.Talk.UserHear.
     *
     * If this method fails with a [StatusException], the RPC will fail with the corresponding
     * [io.grpc.Status].  If this method fails with a [java.util.concurrent.CancellationException],
     * the RPC will fail
     * with status `Status.CANCELLED`.  If this method fails for any other reason, the RPC will
     * fail with `Status.UNKNOWN` with the exception as a cause.
     *
     * @param request The request from the client.
     */
    open suspend fun userHear(request: UserHearRequest): UserHearResponse = throw
        /**
         * This default also answers with UNIMPLEMENTED until a subclass overrides it.
         */
        StatusException(UNIMPLEMENTED.withDescription("Method data.Talk.UserHear is unimplemented"))

    /**
     * Returns the response to an RPC for data.Talk.AISay.
     *
     * If this method fails with a [StatusException], the RPC will fail with the corresponding
     * [io.grpc.Status].  If this method fails with a [java.util.concurrent.CancellationException],
     * the RPC will fail
     * with status `Status.CANCELLED`.  If this method fails for any other reason, the RPC will
     * fail with `Status.UNKNOWN` with the exception as a cause.
     *
     * @param request The request from the client.
     */
    open suspend fun aISay(request: AISayRequest): AISayResponse = throw
        /**
         * This default also answers with UNIMPLEMENTED until a subclass overrides it.
         */
        StatusException(UNIMPLEMENTED.withDescription("Method data.Talk.AISay is unimplemented"))

    /**
     * Returns the response to an RPC for data.Talk.AIHear.
     *
     * If this method fails with a [StatusException], the RPC will fail with the corresponding
     * [io.grpc.Status].  If this method fails with a [java.util.concurrent.CancellationException],
     * the RPC will fail
     * with status `Status.CANCELLED`.  If this method fails for any other reason, the RPC will
     * fail with `Status.UNKNOWN` with the exception as a cause.
     *
     * @param request The request from the client.
     */
    open suspend fun aIHear(request: AIHearRequest): AIHearResponse = throw
        /**
         * This default also answers with UNIMPLEMENTED until a subclass overrides it.
         */
        StatusException(UNIMPLEMENTED.withDescription("Method data.Talk.AIHear is unimplemented"))

    /**
     * The method is final so subclasses override only the four handlers, and each handler runs in
     * the coroutine context given to the constructor. build() rejects a definition that leaves a
     * method of the service descriptor unbound or binds one twice, so every RPC of data.Talk needs
     * exactly one addMethod here.
     */
    final override fun bindService(): ServerServiceDefinition = builder(TalkGrpc.getServiceDescriptor())
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = TalkGrpc.getUserSayMethod(),
      implementation = ::userSay
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = TalkGrpc.getUserHearMethod(),
      implementation = ::userHear
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = TalkGrpc.getAISayMethod(),
      implementation = ::aISay
    ))
      .addMethod(unaryServerMethodDefinition(
      context = this.context,
      descriptor = TalkGrpc.getAIHearMethod(),
      implementation = ::aIHear
    )).build()
  }
}
