package com.solmenia.magpie.data;

import com.google.protobuf.GeneratedMessageLite;

public final class UserHearResponse extends
    GeneratedMessageLite<UserHearResponse, UserHearResponse.Builder> implements
    UserHearResponseOrBuilder {
  private UserHearResponse() {
    data_ = com.google.protobuf.ByteString.EMPTY;
  }
  public static final int FROM_FIELD_NUMBER = 1;
  private int from_;
  public int getFrom() {
    return from_;
  }
  private void setFrom(int value) {
    
    from_ = value;
  }
  private void clearFrom() {
    
    from_ = 0;
  }

  public static final int TO_FIELD_NUMBER = 2;
  private int to_;
  public int getTo() {
    return to_;
  }
  private void setTo(int value) {
    
    to_ = value;
  }
  private void clearTo() {
    
    to_ = 0;
  }

  public static final int GENRE_FIELD_NUMBER = 3;
  private int genre_;
  public int getGenre() {
    return genre_;
  }
  private void setGenre(int value) {
    
    genre_ = value;
  }
  private void clearGenre() {
    
    genre_ = 0;
  }

  public static final int DATA_FIELD_NUMBER = 4;
  private com.google.protobuf.ByteString data_;
  public com.google.protobuf.ByteString getData() {
    return data_;
  }
  private void setData(com.google.protobuf.ByteString value) {
    // null check
    value.getClass();
  
    data_ = value;
  }
  private void clearData() {
    
    data_ = getDefaultInstance().getData();
  }

  public static UserHearResponse parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static UserHearResponse parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static UserHearResponse parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static UserHearResponse parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static UserHearResponse parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static UserHearResponse parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static UserHearResponse parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static UserHearResponse parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static UserHearResponse parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static UserHearResponse parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static UserHearResponse parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static UserHearResponse parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(UserHearResponse prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        UserHearResponse, Builder> implements
      UserHearResponseOrBuilder {
    // Construct using com.solmenia.magpie.data.UserHearResponse.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    public int getFrom() {
      return instance.getFrom();
    }
    public Builder setFrom(int value) {
      copyOnWrite();
      instance.setFrom(value);
      return this;
    }
    public Builder clearFrom() {
      copyOnWrite();
      instance.clearFrom();
      return this;
    }

    public int getTo() {
      return instance.getTo();
    }
    public Builder setTo(int value) {
      copyOnWrite();
      instance.setTo(value);
      return this;
    }
    public Builder clearTo() {
      copyOnWrite();
      instance.clearTo();
      return this;
    }

    public int getGenre() {
      return instance.getGenre();
    }
    public Builder setGenre(int value) {
      copyOnWrite();
      instance.setGenre(value);
      return this;
    }
    public Builder clearGenre() {
      copyOnWrite();
      instance.clearGenre();
      return this;
    }

    public com.google.protobuf.ByteString getData() {
      return instance.getData();
    }
    public Builder setData(com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setData(value);
      return this;
    }
    public Builder clearData() {
      copyOnWrite();
      instance.clearData();
      return this;
    }

  }
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new UserHearResponse();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "from_",
            "to_",
            "genre_",
            "data_",
          };
          String info =
              "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u000b\u0002\u000b" +
              "\u0003\u000b\u0004\n";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<UserHearResponse> parser = PARSER;
        if (parser == null) {
          synchronized (UserHearResponse.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<UserHearResponse>(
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
    default:
      throw new NullPointerException();
    }
  }


  private static final UserHearResponse DEFAULT_INSTANCE;
  static {
    UserHearResponse defaultInstance = new UserHearResponse();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      UserHearResponse.class, defaultInstance);
  }

  public static UserHearResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<UserHearResponse> PARSER;

  public static com.google.protobuf.Parser<UserHearResponse> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
