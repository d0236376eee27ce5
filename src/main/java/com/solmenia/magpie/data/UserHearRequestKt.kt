// Generated files should ignore deprecation warnings
@file:Suppress("DEPRECATION")
package com.solmenia.magpie.data

/**
 * Builds a UserHearRequest by wrapping a fresh builder in Dsl, running the block on it and
 * building the result; fields the block leaves unset keep their protobuf defaults.
 */
@kotlin.jvm.JvmName("-initializeuserHearRequest")
public inline fun userHearRequest(block: com.solmenia.magpie.data.UserHearRequestKt.Dsl.() -> kotlin.Unit): com.solmenia.magpie.data.UserHearRequest =
  com.solmenia.magpie.data.UserHearRequestKt.Dsl._create(com.solmenia.magpie.data.UserHearRequest.newBuilder()).apply { block() }._build()
public object UserHearRequestKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: com.solmenia.magpie.data.UserHearRequest.Builder
  ) {
    public companion object {
      /**
       * _create and _build are internal but published, so the inline userHearRequest can call them
       * from code outside this module.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: com.solmenia.magpie.data.UserHearRequest.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): com.solmenia.magpie.data.UserHearRequest = _builder.build()

    /**
     * `uint32 from = 1;`
     */
    public var from: kotlin.Int
      /**
       * from and to read and write straight through to the wrapped builder; each uint32 travels in
       * a signed Int, so values above Int.MAX_VALUE read back as negative.
       */
      @JvmName("getFrom")
      get() = _builder.getFrom()
      @JvmName("setFrom")
      set(value) {
        _builder.setFrom(value)
      }

    /**
     * `uint32 to = 2;`
     */
    public var to: kotlin.Int
      @JvmName("getTo")
      get() = _builder.getTo()
      @JvmName("setTo")
      set(value) {
        _builder.setTo(value)
      }
  }
}
