/*
 * Read accessors for a lite protobuf message: an int genre and a string message, also readable as
 * bytes.
 */
package com.solmenia.magpie.data;

public interface UserSayResponseOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  int getGenre();

  java.lang.String getMessage();

  com.google.protobuf.ByteString
      getMessageBytes();
}
