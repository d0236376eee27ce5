package com.solmenia.magpie.data;

/**
 * from and to are uint32 values held in a Java int, so 4294967295 reads back as -1.
 * Integer.toUnsignedLong recovers the unsigned value.
 */
public interface UserHearRequestOrBuilder extends
    // @@protoc_insertion_point(interface_extends:data.UserHearRequest)
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * <pre>
   * 上次获取到的最老脑洞标号。
   * </pre>
   *
   * <code>uint32 from = 1;</code>
   * @return The from.
   */
  int getFrom();

  /**
   * <pre>
   * 上次获取到的最新脑洞标号。
   * </pre>
   *
   * <code>uint32 to = 2;</code>
   * @return The to.
   */
  int getTo();
}
