/*
 * Read-only view shared by the empty AIHearRequest message and its builder.
 */
package com.solmenia.magpie.data;

/**
 * Adds no accessors, since AIHearRequest declares no fields.
 */
public interface AIHearRequestOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {
}
