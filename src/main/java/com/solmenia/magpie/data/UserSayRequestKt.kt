// Generated files should ignore deprecation warnings
@file:Suppress("DEPRECATION")
package com.solmenia.magpie.data

/**
 * Builds a UserSayRequest by wrapping a fresh builder in Dsl, running the block on it and building
 * the result; fields the block leaves unset keep their protobuf defaults.
 */
@kotlin.jvm.JvmName("-initializeuserSayRequest")
public inline fun userSayRequest(block: com.solmenia.magpie.data.UserSayRequestKt.Dsl.() -> kotlin.Unit): com.solmenia.magpie.data.UserSayRequest =
  com.solmenia.magpie.data.UserSayRequestKt.Dsl._create(com.solmenia.magpie.data.UserSayRequest.newBuilder()).apply { block() }._build()
public object UserSayRequestKt {
  @kotlin.OptIn(com.google.protobuf.kotlin.OnlyForUseByGeneratedProtoCode::class)
  @com.google.protobuf.kotlin.ProtoDslMarker
  public class Dsl private constructor(
    private val _builder: com.solmenia.magpie.data.UserSayRequest.Builder
  ) {
    public companion object {
      /**
       * _create and _build are internal but published, so the inline userSayRequest can call them
       * from code outside this module.
       */
      @kotlin.jvm.JvmSynthetic
      @kotlin.PublishedApi
      internal fun _create(builder: com.solmenia.magpie.data.UserSayRequest.Builder): Dsl = Dsl(builder)
    }

    @kotlin.jvm.JvmSynthetic
    @kotlin.PublishedApi
    internal fun _build(): com.solmenia.magpie.data.UserSayRequest = _builder.build()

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

    /**
     * `uint32 genre = 3;`
     */
    public var genre: kotlin.Int
      /**
       * genre is a uint32 too, passed through unchanged to the builder.
       */
      @JvmName("getGenre")
      get() = _builder.getGenre()
      @JvmName("setGenre")
      set(value) {
        _builder.setGenre(value)
      }

    /**
     * `bytes data = 4;`
     */
    public var data: com.google.protobuf.ByteString
      /**
       * data hands the ByteString to the builder as given; each set replaces the whole payload
       * rather than adding to it.
       */
      @JvmName("getData")
      get() = _builder.getData()
      @JvmName("setData")
      set(value) {
        _builder.setData(value)
      }
  }
}
