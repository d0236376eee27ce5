/*
 * Read-only view shared by the empty AISayResponse message and its builder.
 */
package com.solmenia.magpie.data;

/**
 * Adds no accessors, since AISayResponse declares no fields.
 */
public interface AISayResponseOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {
}
