package com.solmenia.magpie.data;

/**
 * <pre>
 * 用户获取一个新的脑洞。
 * </pre>
 */
public final class UserHearRequest extends
    com.google.protobuf.GeneratedMessageLite<
        UserHearRequest, UserHearRequest.Builder> implements
    // @@protoc_insertion_point(message_implements:data.UserHearRequest)
    UserHearRequestOrBuilder {
  private UserHearRequest() {
  }
  public static final int FROM_FIELD_NUMBER = 1;
  private int from_;
  /**
   * <pre>
   * 上次获取到的最老脑洞标号。
   * </pre>
   *
   * <code>uint32 from = 1;</code>
   * @return The from.
   */
  @java.lang.Override
  public int getFrom() {
    return from_;
  }
  /**
   * <pre>
   * 上次获取到的最老脑洞标号。
   * </pre>
   *
   * <code>uint32 from = 1;</code>
   * @param value The from to set.
   */
  private void setFrom(int value) {
    
    from_ = value;
  }
  /**
   * <pre>
   * 上次获取到的最老脑洞标号。
   * </pre>
   *
   * <code>uint32 from = 1;</code>
   */
  private void clearFrom() {

    from_ = 0;
  }

  public static final int TO_FIELD_NUMBER = 2;
  private int to_;
  /**
   * <pre>
   * 上次获取到的最新脑洞标号。
   * </pre>
   *
   * <code>uint32 to = 2;</code>
   * @return The to.
   */
  @java.lang.Override
  public int getTo() {
    return to_;
  }
  /**
   * <pre>
   * 上次获取到的最新脑洞标号。
   * </pre>
   *
   * <code>uint32 to = 2;</code>
   * @param value The to to set.
   */
  private void setTo(int value) {
    
    to_ = value;
  }
  /**
   * <pre>
   * 上次获取到的最新脑洞标号。
   * </pre>
   *
   * <code>uint32 to = 2;</code>
   */
  private void clearTo() {

    to_ = 0;
  }

  public static UserHearRequest parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static UserHearRequest parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static UserHearRequest parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static UserHearRequest parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static UserHearRequest parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static UserHearRequest parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static UserHearRequest parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static UserHearRequest parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static UserHearRequest parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static UserHearRequest parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static UserHearRequest parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static UserHearRequest parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(UserHearRequest prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * <pre>
   * 用户获取一个新的脑洞。
   * </pre>
   *
   * Protobuf type {@code data.UserHearRequest}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        UserHearRequest, Builder> implements
      // @@protoc_insertion_point(builder_implements:data.UserHearRequest)
      UserHearRequestOrBuilder {
    // Construct using com.solmenia.magpie.data.UserHearRequest.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <pre>
     * 上次获取到的最老脑洞标号。
     * </pre>
     *
     * <code>uint32 from = 1;</code>
     * @return The from.
     */
    @java.lang.Override
    public int getFrom() {
      return instance.getFrom();
    }
    /**
     * <pre>
     * 上次获取到的最老脑洞标号。
     * </pre>
     *
     * <code>uint32 from = 1;</code>
     * @param value The from to set.
     * @return This builder for chaining.
     */
    public Builder setFrom(int value) {
      copyOnWrite();
      instance.setFrom(value);
      return this;
    }
    /**
     * <pre>
     * 上次获取到的最老脑洞标号。
     * </pre>
     *
     * <code>uint32 from = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearFrom() {
      copyOnWrite();
      instance.clearFrom();
      return this;
    }

    /**
     * <pre>
     * 上次获取到的最新脑洞标号。
     * </pre>
     *
     * <code>uint32 to = 2;</code>
     * @return The to.
     */
    @java.lang.Override
    public int getTo() {
      return instance.getTo();
    }
    /**
     * <pre>
     * 上次获取到的最新脑洞标号。
     * </pre>
     *
     * <code>uint32 to = 2;</code>
     * @param value The to to set.
     * @return This builder for chaining.
     */
    public Builder setTo(int value) {
      copyOnWrite();
      instance.setTo(value);
      return this;
    }
    /**
     * <pre>
     * 上次获取到的最新脑洞标号。
     * </pre>
     *
     * <code>uint32 to = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearTo() {
      copyOnWrite();
      instance.clearTo();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:data.UserHearRequest)
  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final java.lang.Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new UserHearRequest();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          java.lang.Object[] objects = new java.lang.Object[] {
            "from_",
            "to_",
          };
          java.lang.String info =
              "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u000b\u0002\u000b";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<UserHearRequest> parser = PARSER;
        if (parser == null) {
          synchronized (UserHearRequest.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<UserHearRequest>(
                      DEFAULT_INSTANCE);
              PARSER = parser;
            }
          }
        }
        return parser;
    }
    case GET_MEMOIZED_IS_INITIALIZED: {
      return (byte) 1;
    }
    }
    throw new NullPointerException();
  }


  // @@protoc_insertion_point(class_scope:data.UserHearRequest)
  private static final UserHearRequest DEFAULT_INSTANCE;
  static {
    UserHearRequest defaultInstance = new UserHearRequest();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      UserHearRequest.class, defaultInstance);
  }

  public static UserHearRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<UserHearRequest> PARSER;

  public static com.google.protobuf.Parser<UserHearRequest> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
