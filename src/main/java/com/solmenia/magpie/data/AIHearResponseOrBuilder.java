/*
 * Read-only view shared by the empty AIHearResponse message and its builder.
 */
package com.solmenia.magpie.data;

/**
 * Adds no accessors, since AIHearResponse declares no fields.
 */
public interface AIHearResponseOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {
}
