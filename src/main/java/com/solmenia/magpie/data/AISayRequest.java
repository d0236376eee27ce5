package com.solmenia.magpie.data;

import com.google.protobuf.GeneratedMessageLite;

public final class AISayRequest extends
    GeneratedMessageLite<AISayRequest, AISayRequest.Builder> implements
    AISayRequestOrBuilder {
  private AISayRequest() {
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        AISayRequest, Builder> implements
      AISayRequestOrBuilder {
    // Construct using com.solmenia.magpie.data.AISayRequest.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

  }
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new AISayRequest();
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
        com.google.protobuf.Parser<AISayRequest> parser = PARSER;
        if (parser == null) {
          synchronized (AISayRequest.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<AISayRequest>(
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


  private static final AISayRequest DEFAULT_INSTANCE;
  static {
    AISayRequest defaultInstance = new AISayRequest();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      AISayRequest.class, defaultInstance);
  }

  public static AISayRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<AISayRequest> PARSER;

  public static com.google.protobuf.Parser<AISayRequest> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
