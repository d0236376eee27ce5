package com.solmenia.magpie.data;

import com.google.protobuf.GeneratedMessageLite;

public final class AISayResponse extends
    GeneratedMessageLite<AISayResponse, AISayResponse.Builder> implements
    AISayResponseOrBuilder {
  private AISayResponse() {
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        AISayResponse, Builder> implements
      AISayResponseOrBuilder {
    // Construct using com.solmenia.magpie.data.AISayResponse.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

  }
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new AISayResponse();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = null;
          String info =
              "\u0000\u0000";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<AISayResponse> parser = PARSER;
        if (parser == null) {
          synchronized (AISayResponse.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<AISayResponse>(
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


  private static final AISayResponse DEFAULT_INSTANCE;
  static {
    AISayResponse defaultInstance = new AISayResponse();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      AISayResponse.class, defaultInstance);
  }

  public static AISayResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<AISayResponse> PARSER;

  public static com.google.protobuf.Parser<AISayResponse> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
