/*
 * Getters shared by UserHearResponse and its Builder, one per field.
 */
package com.solmenia.magpie.data;

public interface UserHearResponseOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  int getFrom();

  int getTo();

  int getGenre();

  com.google.protobuf.ByteString getData();
}
