/*
 * Serializable parallel arrays of message texts and their dates, with an empty default instance.
 */
package com.solmenia.magpie.content.model

import kotlinx.serialization.Serializable

@Serializable
data class TalkHistory(
    val messages: Array<String>,
    val dates: Array<String>
) {
    companion object {
        val default = TalkHistory(emptyArray(), emptyArray())
    }
}
