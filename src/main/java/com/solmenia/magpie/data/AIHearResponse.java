package com.solmenia.magpie.data;

import com.google.protobuf.GeneratedMessageLite;

public final class AIHearResponse extends
    GeneratedMessageLite<AIHearResponse, AIHearResponse.Builder> implements
    AIHearResponseOrBuilder {
  private AIHearResponse() {
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        AIHearResponse, Builder> implements
      AIHearResponseOrBuilder {
    // Construct using com.solmenia.magpie.data.AIHearResponse.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

  }
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new AIHearResponse();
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
        com.google.protobuf.Parser<AIHearResponse> parser = PARSER;
        if (parser == null) {
          synchronized (AIHearResponse.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<AIHearResponse>(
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


  private static final AIHearResponse DEFAULT_INSTANCE;
  static {
    AIHearResponse defaultInstance = new AIHearResponse();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      AIHearResponse.class, defaultInstance);
  }

  public static AIHearResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<AIHearResponse> PARSER;

  public static com.google.protobuf.Parser<AIHearResponse> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
