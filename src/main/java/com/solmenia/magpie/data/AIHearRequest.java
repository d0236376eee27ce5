package com.solmenia.magpie.data;

import com.google.protobuf.GeneratedMessageLite;

public final class AIHearRequest extends
    GeneratedMessageLite<AIHearRequest, AIHearRequest.Builder> implements
    AIHearRequestOrBuilder {
  private AIHearRequest() {
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        AIHearRequest, Builder> implements
      AIHearRequestOrBuilder {
    // Construct using com.solmenia.magpie.data.AIHearRequest.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

  }
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new AIHearRequest();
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
        com.google.protobuf.Parser<AIHearRequest> parser = PARSER;
        if (parser == null) {
          synchronized (AIHearRequest.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<AIHearRequest>(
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


  private static final AIHearRequest DEFAULT_INSTANCE;
  static {
    AIHearRequest defaultInstance = new AIHearRequest();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      AIHearRequest.class, defaultInstance);
  }

  public static AIHearRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<AIHearRequest> PARSER;

  public static com.google.protobuf.Parser<AIHearRequest> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
