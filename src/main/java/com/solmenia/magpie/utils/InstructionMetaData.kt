/*
 * Pairs a name with an index, serialized to the JSON that Instruction embeds after a tag and
 * parses back.
 */
package com.solmenia.magpie.utils

import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
data class InstructionMetaData(val name: String, val index: Int) {
    companion object {
        val default = InstructionMetaData("", -1)
    }

    fun isBlank() = name.isBlank()

    fun encodeToString() = Json.encodeToString(this)
}
