/*
 * Declares the client and server bindings for the gRPC service "data.Talk", which has four unary
 * calls (UserSay, UserHear, AISay, AIHear), each exchanging one protobuf-lite request message for
 * one response message. Each call's MethodDescriptor is built lazily and cached in a volatile
 * static field, with TalkGrpc.class as the lock; the service descriptor and every stub read from
 * those fields. On the client side, the four stub flavours (async, two blocking, future) send
 * calls through a Channel using these descriptors. On the server side, bindService wraps an
 * AsyncService so that the call's integer id, held in MethodHandlers, selects which of the
 * service's methods runs.
 */
package com.solmenia.magpie.data;

import static io.grpc.MethodDescriptor.generateFullMethodName;

public final class TalkGrpc {

  /**
   * The private constructor means the class is used only through its static members and nested
   * types.
   */
  private TalkGrpc() {}

  /**
   * Each full method name is this prefix, a slash, and the call name, for example
   * "data.Talk/UserSay". Client and server must agree on the whole string for a call to reach its
   * handler.
   */
  public static final java.lang.String SERVICE_NAME = "data.Talk";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<com.solmenia.magpie.data.UserSayRequest,
      com.solmenia.magpie.data.UserSayResponse> getUserSayMethod;

  /**
   * Uses double-checked locking, so every call after the first returns the same descriptor
   * instance. UNARY means exactly one request and one response. Both marshallers are built from
   * the messages' default instances, which serve as the prototypes for parsing incoming bytes.
   */
  public static io.grpc.MethodDescriptor<com.solmenia.magpie.data.UserSayRequest,
      com.solmenia.magpie.data.UserSayResponse> getUserSayMethod() {
    io.grpc.MethodDescriptor<com.solmenia.magpie.data.UserSayRequest, com.solmenia.magpie.data.UserSayResponse> getUserSayMethod;
    // Reads the volatile field once into a local, so the fast path costs a single volatile read.
    // The volatile write below guarantees that a thread seeing a non-null value also sees a fully
    // built descriptor.
    if ((getUserSayMethod = TalkGrpc.getUserSayMethod) == null) {
      synchronized (TalkGrpc.class) {
        // Checks again under the lock, because another thread may have stored the descriptor
        // between the first check and acquiring the lock; without this a second instance could be
        // built and overwrite the first.
        if ((getUserSayMethod = TalkGrpc.getUserSayMethod) == null) {
          TalkGrpc.getUserSayMethod = getUserSayMethod =
              io.grpc.MethodDescriptor.<com.solmenia.magpie.data.UserSayRequest, com.solmenia.magpie.data.UserSayResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "UserSay"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  com.solmenia.magpie.data.UserSayRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  com.solmenia.magpie.data.UserSayResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getUserSayMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.solmenia.magpie.data.UserHearRequest,
      com.solmenia.magpie.data.UserHearResponse> getUserHearMethod;

  /**
   * Follows the same lazy, locked construction as getUserSayMethod, here for the full name
   * "data.Talk/UserHear".
   */
  public static io.grpc.MethodDescriptor<com.solmenia.magpie.data.UserHearRequest,
      com.solmenia.magpie.data.UserHearResponse> getUserHearMethod() {
    io.grpc.MethodDescriptor<com.solmenia.magpie.data.UserHearRequest, com.solmenia.magpie.data.UserHearResponse> getUserHearMethod;
    if ((getUserHearMethod = TalkGrpc.getUserHearMethod) == null) {
      synchronized (TalkGrpc.class) {
        if ((getUserHearMethod = TalkGrpc.getUserHearMethod) == null) {
          TalkGrpc.getUserHearMethod = getUserHearMethod =
              io.grpc.MethodDescriptor.<com.solmenia.magpie.data.UserHearRequest, com.solmenia.magpie.data.UserHearResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "UserHear"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  com.solmenia.magpie.data.UserHearRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  com.solmenia.magpie.data.UserHearResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getUserHearMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.solmenia.magpie.data.AISayRequest,
      com.solmenia.magpie.data.AISayResponse> getAISayMethod;

  /**
   * Follows the same lazy, locked construction, here for "data.Talk/AISay" with the AISay request
   * and response marshallers.
   */
  public static io.grpc.MethodDescriptor<com.solmenia.magpie.data.AISayRequest,
      com.solmenia.magpie.data.AISayResponse> getAISayMethod() {
    io.grpc.MethodDescriptor<com.solmenia.magpie.data.AISayRequest, com.solmenia.magpie.data.AISayResponse> getAISayMethod;
    if ((getAISayMethod = TalkGrpc.getAISayMethod) == null) {
      synchronized (TalkGrpc.class) {
        if ((getAISayMethod = TalkGrpc.getAISayMethod) == null) {
          TalkGrpc.getAISayMethod = getAISayMethod =
              io.grpc.MethodDescriptor.<com.solmenia.magpie.data.AISayRequest, com.solmenia.magpie.data.AISayResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "AISay"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  com.solmenia.magpie.data.AISayRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  com.solmenia.magpie.data.AISayResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getAISayMethod;
  }

  private static volatile io.grpc.MethodDescriptor<com.solmenia.magpie.data.AIHearRequest,
      com.solmenia.magpie.data.AIHearResponse> getAIHearMethod;

  /**
   * Follows the same lazy, locked construction, here for "data.Talk/AIHear"; this is the last of
   * the four descriptors that getServiceDescriptor collects.
   */
  public static io.grpc.MethodDescriptor<com.solmenia.magpie.data.AIHearRequest,
      com.solmenia.magpie.data.AIHearResponse> getAIHearMethod() {
    io.grpc.MethodDescriptor<com.solmenia.magpie.data.AIHearRequest, com.solmenia.magpie.data.AIHearResponse> getAIHearMethod;
    if ((getAIHearMethod = TalkGrpc.getAIHearMethod) == null) {
      synchronized (TalkGrpc.class) {
        if ((getAIHearMethod = TalkGrpc.getAIHearMethod) == null) {
          TalkGrpc.getAIHearMethod = getAIHearMethod =
              io.grpc.MethodDescriptor.<com.solmenia.magpie.data.AIHearRequest, com.solmenia.magpie.data.AIHearResponse>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "AIHear"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  com.solmenia.magpie.data.AIHearRequest.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  com.solmenia.magpie.data.AIHearResponse.getDefaultInstance()))
              .build();
        }
      }
    }
    return getAIHearMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static TalkStub newStub(io.grpc.Channel channel) {
    // The anonymous factory lets the stub library create a TalkStub even though its constructor is
    // private. The library supplies the channel and call options when it invokes newStub on the
    // factory.
    io.grpc.stub.AbstractStub.StubFactory<TalkStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<TalkStub>() {
        @java.lang.Override
        public TalkStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new TalkStub(channel, callOptions);
        }
      };
    return TalkStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static TalkBlockingV2Stub newBlockingV2Stub(
      io.grpc.Channel channel) {
    // Works like newStub above, but the factory produces the blocking V2 variant; its unary
    // methods block the calling thread until a reply or an error arrives.
    io.grpc.stub.AbstractStub.StubFactory<TalkBlockingV2Stub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<TalkBlockingV2Stub>() {
        @java.lang.Override
        public TalkBlockingV2Stub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new TalkBlockingV2Stub(channel, callOptions);
        }
      };
    return TalkBlockingV2Stub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static TalkBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Works like the other factories; the resulting stub blocks on each call and reports failures
    // by throwing instead of through an observer.
    io.grpc.stub.AbstractStub.StubFactory<TalkBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<TalkBlockingStub>() {
        @java.lang.Override
        public TalkBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new TalkBlockingStub(channel, callOptions);
        }
      };
    return TalkBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static TalkFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Works like the other factories; the resulting stub returns a ListenableFuture for each call,
    // so callers can attach listeners rather than block.
    io.grpc.stub.AbstractStub.StubFactory<TalkFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<TalkFutureStub>() {
        @java.lang.Override
        public TalkFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new TalkFutureStub(channel, callOptions);
        }
      };
    return TalkFutureStub.newStub(factory, channel);
  }

  /**
   * Server implementations implement this interface, or extend TalkImplBase, and override only the
   * calls they serve. Any call they leave alone falls back to a default body that answers the
   * client with an UNIMPLEMENTED status instead of failing silently.
   */
  public interface AsyncService {

    /**
     * <pre>
     * 用户提出一个脑洞。
     * </pre>
     */
    default void userSay(com.solmenia.magpie.data.UserSayRequest request,
        io.grpc.stub.StreamObserver<com.solmenia.magpie.data.UserSayResponse> responseObserver) {
      // Completes the call with an UNIMPLEMENTED error on the observer; the request itself is
      // ignored.
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getUserSayMethod(), responseObserver);
    }

    /**
     * <pre>
     * 用户侧听一个脑洞。
     * </pre>
     */
    default void userHear(com.solmenia.magpie.data.UserHearRequest request,
        io.grpc.stub.StreamObserver<com.solmenia.magpie.data.UserHearResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getUserHearMethod(), responseObserver);
    }

    default void aISay(com.solmenia.magpie.data.AISayRequest request,
        io.grpc.stub.StreamObserver<com.solmenia.magpie.data.AISayResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getAISayMethod(), responseObserver);
    }

    default void aIHear(com.solmenia.magpie.data.AIHearRequest request,
        io.grpc.stub.StreamObserver<com.solmenia.magpie.data.AIHearResponse> responseObserver) {
      io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall(getAIHearMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service Talk.
   */
  public static abstract class TalkImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * Marked final so subclasses cannot change the id-to-method mapping. It delegates to the
     * static bindService, which registers this object's four methods.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return TalkGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service Talk.
   */
  public static final class TalkStub
      extends io.grpc.stub.AbstractAsyncStub<TalkStub> {
    /**
     * Private so instances come only from TalkGrpc.newStub or from build, which keeps every stub
     * tied to the Talk descriptors.
     */
    private TalkStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * AbstractStub calls build when a caller asks for a copy with changed options (such as a
     * deadline), producing a new stub on the same channel while leaving this one unchanged.
     */
    @java.lang.Override
    protected TalkStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new TalkStub(channel, callOptions);
    }

    /**
     * <pre>
     * 用户提出一个脑洞。
     * </pre>
     */
    public void userSay(com.solmenia.magpie.data.UserSayRequest request,
        io.grpc.stub.StreamObserver<com.solmenia.magpie.data.UserSayResponse> responseObserver) {
      // Opens a new call on the channel with this stub's options and returns at once. The response
      // and completion, or an error, arrive later on responseObserver.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getUserSayMethod(), getCallOptions()), request, responseObserver);
    }

    /**
     * <pre>
     * 用户侧听一个脑洞。
     * </pre>
     */
    public void userHear(com.solmenia.magpie.data.UserHearRequest request,
        io.grpc.stub.StreamObserver<com.solmenia.magpie.data.UserHearResponse> responseObserver) {
      // Same asynchronous pattern as userSay, carrying a UserHearRequest and delivering a
      // UserHearResponse or an error to the observer.
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getUserHearMethod(), getCallOptions()), request, responseObserver);
    }

    public void aISay(com.solmenia.magpie.data.AISayRequest request,
        io.grpc.stub.StreamObserver<com.solmenia.magpie.data.AISayResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getAISayMethod(), getCallOptions()), request, responseObserver);
    }

    public void aIHear(com.solmenia.magpie.data.AIHearRequest request,
        io.grpc.stub.StreamObserver<com.solmenia.magpie.data.AIHearResponse> responseObserver) {
      io.grpc.stub.ClientCalls.asyncUnaryCall(
          getChannel().newCall(getAIHearMethod(), getCallOptions()), request, responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service Talk.
   */
  public static final class TalkBlockingV2Stub
      extends io.grpc.stub.AbstractBlockingStub<TalkBlockingV2Stub> {
    /**
     * Private constructor; instances come from newBlockingV2Stub or from build when call options
     * are changed.
     */
    private TalkBlockingV2Stub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected TalkBlockingV2Stub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new TalkBlockingV2Stub(channel, callOptions);
    }

    /**
     * <pre>
     * 用户提出一个脑洞。
     * </pre>
     */
    public com.solmenia.magpie.data.UserSayResponse userSay(com.solmenia.magpie.data.UserSayRequest request) {
      // Blocks the calling thread until the server replies. A non-OK status is thrown as a
      // StatusRuntimeException rather than returned.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getUserSayMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * 用户侧听一个脑洞。
     * </pre>
     */
    public com.solmenia.magpie.data.UserHearResponse userHear(com.solmenia.magpie.data.UserHearRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getUserHearMethod(), getCallOptions(), request);
    }

    public com.solmenia.magpie.data.AISayResponse aISay(com.solmenia.magpie.data.AISayRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getAISayMethod(), getCallOptions(), request);
    }

    public com.solmenia.magpie.data.AIHearResponse aIHear(com.solmenia.magpie.data.AIHearRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getAIHearMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do limited synchronous rpc calls to service Talk.
   */
  public static final class TalkBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<TalkBlockingStub> {
    /**
     * Private constructor; in this class each unary method has the same body as its
     * TalkBlockingV2Stub counterpart.
     */
    private TalkBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected TalkBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new TalkBlockingStub(channel, callOptions);
    }

    /**
     * <pre>
     * 用户提出一个脑洞。
     * </pre>
     */
    public com.solmenia.magpie.data.UserSayResponse userSay(com.solmenia.magpie.data.UserSayRequest request) {
      // Blocks until the reply arrives; failures surface as thrown exceptions with the call's
      // status.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getUserSayMethod(), getCallOptions(), request);
    }

    /**
     * <pre>
     * 用户侧听一个脑洞。
     * </pre>
     */
    public com.solmenia.magpie.data.UserHearResponse userHear(com.solmenia.magpie.data.UserHearRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getUserHearMethod(), getCallOptions(), request);
    }

    public com.solmenia.magpie.data.AISayResponse aISay(com.solmenia.magpie.data.AISayRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getAISayMethod(), getCallOptions(), request);
    }

    public com.solmenia.magpie.data.AIHearResponse aIHear(com.solmenia.magpie.data.AIHearRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), getAIHearMethod(), getCallOptions(), request);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service Talk.
   */
  public static final class TalkFutureStub
      extends io.grpc.stub.AbstractFutureStub<TalkFutureStub> {
    /**
     * Private constructor; instances come from newFutureStub or from build.
     */
    private TalkFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected TalkFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new TalkFutureStub(channel, callOptions);
    }

    /**
     * <pre>
     * 用户提出一个脑洞。
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<com.solmenia.magpie.data.UserSayResponse> userSay(
        com.solmenia.magpie.data.UserSayRequest request) {
      // Returns a future that completes with the response or fails with the call's status;
      // cancelling the future cancels the underlying call.
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getUserSayMethod(), getCallOptions()), request);
    }

    /**
     * <pre>
     * 用户侧听一个脑洞。
     * </pre>
     */
    public com.google.common.util.concurrent.ListenableFuture<com.solmenia.magpie.data.UserHearResponse> userHear(
        com.solmenia.magpie.data.UserHearRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getUserHearMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.solmenia.magpie.data.AISayResponse> aISay(
        com.solmenia.magpie.data.AISayRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getAISayMethod(), getCallOptions()), request);
    }

    public com.google.common.util.concurrent.ListenableFuture<com.solmenia.magpie.data.AIHearResponse> aIHear(
        com.solmenia.magpie.data.AIHearRequest request) {
      return io.grpc.stub.ClientCalls.futureUnaryCall(
          getChannel().newCall(getAIHearMethod(), getCallOptions()), request);
    }
  }

  /**
   * Each id is a switch key in MethodHandlers.invoke and is passed by bindService next to the
   * matching descriptor. The four values must stay distinct, and each must agree with its case, or
   * requests reach the wrong method.
   */
  private static final int METHODID_USER_SAY = 0;
  private static final int METHODID_USER_HEAR = 1;
  private static final int METHODID_AISAY = 2;
  private static final int METHODID_AIHEAR = 3;

  /**
   * Implements all four server handler shapes so that one class can be passed to any ServerCalls
   * adapter. In this file only the unary invoke has real cases, because every Talk call is unary.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    /**
     * The user's implementation that invoke forwards each request to; the same object is shared by
     * all four handlers created in bindService.
     */
    private final AsyncService serviceImpl;
    private final int methodId;

    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The unchecked casts hold only because bindService builds each handler with the request and
      // response types of the descriptor registered under the same id. Example: id 2 is paired
      // with getAISayMethod, so the request really is an AISayRequest.
      switch (methodId) {
        case METHODID_USER_SAY:
          serviceImpl.userSay((com.solmenia.magpie.data.UserSayRequest) request,
              (io.grpc.stub.StreamObserver<com.solmenia.magpie.data.UserSayResponse>) responseObserver);
          break;
        case METHODID_USER_HEAR:
          serviceImpl.userHear((com.solmenia.magpie.data.UserHearRequest) request,
              (io.grpc.stub.StreamObserver<com.solmenia.magpie.data.UserHearResponse>) responseObserver);
          break;
        case METHODID_AISAY:
          serviceImpl.aISay((com.solmenia.magpie.data.AISayRequest) request,
              (io.grpc.stub.StreamObserver<com.solmenia.magpie.data.AISayResponse>) responseObserver);
          break;
        case METHODID_AIHEAR:
          serviceImpl.aIHear((com.solmenia.magpie.data.AIHearRequest) request,
              (io.grpc.stub.StreamObserver<com.solmenia.magpie.data.AIHearResponse>) responseObserver);
          break;
        default:
          // Reached only if a handler is built with an id outside 0 to 3, which would mean the ids
          // and the cases no longer agree.
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Serves the streaming handler interfaces. There are no cases, so any call throws;
      // bindService wraps handlers only with asyncUnaryCall, which never calls this overload.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Pairs each descriptor with a unary handler for the given service and builds the server
   * definition. The definition is built against getServiceDescriptor, and
   * ServerServiceDefinition's builder checks that the registered methods match that descriptor. A
   * call added to one list but not the other would therefore fail here when the service is bound.
   */
  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getUserSayMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.solmenia.magpie.data.UserSayRequest,
              com.solmenia.magpie.data.UserSayResponse>(
                service, METHODID_USER_SAY)))
        .addMethod(
          getUserHearMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.solmenia.magpie.data.UserHearRequest,
              com.solmenia.magpie.data.UserHearResponse>(
                service, METHODID_USER_HEAR)))
        .addMethod(
          getAISayMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.solmenia.magpie.data.AISayRequest,
              com.solmenia.magpie.data.AISayResponse>(
                service, METHODID_AISAY)))
        .addMethod(
          getAIHearMethod(),
          io.grpc.stub.ServerCalls.asyncUnaryCall(
            new MethodHandlers<
              com.solmenia.magpie.data.AIHearRequest,
              com.solmenia.magpie.data.AIHearResponse>(
                service, METHODID_AIHEAR)))
        .build();
  }

  /**
   * Cached service descriptor, shared by all threads and built at most once under the same lock as
   * the method descriptors.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    // Copies the volatile field into a local so the common path reads it only once.
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (TalkGrpc.class) {
        // Re-reads under the lock, since another thread may have finished building while this one
        // waited.
        result = serviceDescriptor;
        if (result == null) {
          // Uses the cached method getters, so the service descriptor holds the very descriptor
          // objects that the stubs and bindService use.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .addMethod(getUserSayMethod())
              .addMethod(getUserHearMethod())
              .addMethod(getAISayMethod())
              .addMethod(getAIHearMethod())
              .build();
        }
      }
    }
    return result;
  }
}
