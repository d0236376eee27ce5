/*
 * Getters UserSayRequest and its Builder both implement, one per field.
 */
package com.solmenia.magpie.data;

public interface UserSayRequestOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  int getFrom();

  int getTo();

  int getGenre();

  com.google.protobuf.ByteString getData();
}
