package com.solmenia.magpie.grpc

import kotlinx.serialization.Serializable

/**
 * Sealed and serializable, so each subclass is encoded with a type discriminator.
 */
@Serializable
sealed class UserEvent {
    /**
     * The data class to handle a user update request.
     */
    @Serializable
    data class UpdateRequest(
        val request: String,
        val account: UInt,
        val name: String,
        val email: String,
        val password: UInt
    ) : UserEvent()

}
