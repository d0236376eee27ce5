/*
 * Read-only view shared by the empty AISayRequest message and its builder.
 */
package com.solmenia.magpie.data;

/**
 * Adds no accessors, since AISayRequest declares no fields.
 */
public interface AISayRequestOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {
}
