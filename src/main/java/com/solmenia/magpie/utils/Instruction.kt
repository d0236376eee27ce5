/*
 * Builds instruction strings that start with a bracketed tag, followed by a space and the given
 * text, a JSON metadata block or a fixed Chinese request. It also maps each tag to a display color
 * and drawable. getMetaData reverses the metadata part, splitting a leading JSON object from the
 * rest of a text. The color and icon lookups expect the bare tag, not a whole instruction.
 */
package com.solmenia.magpie.utils

import android.util.Log
import androidx.compose.ui.graphics.Color
import com.solmenia.magpie.R
import com.solmenia.magpie.ui.theme.echoByServer as echoByServerColor
import com.solmenia.magpie.ui.theme.echoInEnglish as echoInEnglishColor
import com.solmenia.magpie.ui.theme.makeSentence as makeSentenceColor
import com.solmenia.magpie.ui.theme.practiceByServer as practiceByServerColor
import com.solmenia.magpie.ui.theme.repeatNormally as repeatNormallyColor
import com.solmenia.magpie.ui.theme.repeatOnce as repeatOnceColor
import com.solmenia.magpie.ui.theme.repeatSlowly as repeatSlowlyColor
import com.solmenia.magpie.ui.theme.repeatThrice as repeatThriceColor
import com.solmenia.magpie.ui.theme.repeatTwice as repeatTwiceColor
import com.solmenia.magpie.ui.theme.shortAndEasy as shortAndEasyColor
import com.solmenia.magpie.ui.theme.storyByServer as storyByServerColor
import com.solmenia.magpie.ui.theme.translateToChinese as translateToChineseColor
import com.solmenia.magpie.ui.theme.translateToEnglish as translateToEnglishColor
import com.solmenia.magpie.ui.theme.whatMeans as whatMeansColor
import kotlinx.serialization.json.Json

object Instruction {
    private const val TAG = "Instruction"
    /**
     * Each tag must stay unique, since getIndicatorColor and getIndicatorIcon pick their result by
     * exact string match on it.
     */
    const val REPEAT_NORMAL = "[repeat normally]"
    const val REPEAT_SLOW = "[repeat slowly]"
    const val REPEAT_ONCE = "[repeat once]"
    const val REPEAT_TWICE = "[repeat twice]"
    const val REPEAT_THRICE = "[repeat thrice]"
    const val TRANS_TO_ENGLISH = "[translate to english]"
    const val TRANS_TO_CHINESE = "[translate to chinese]"
    const val ECHO_BY_SERVER = "[echo by server]"
    const val ECHO_IN_ENGLISH = "[echo in english]"

    const val STORY_BY_SERVER = "[story by server]"
    const val PRACTICE_BY_SERVER = "[practice by server]"

    const val WHAT_MEANS = "[explain]"
    const val MAKE_SENTENCE = "[make sentence]"

    const val SHORT_AND_EASY = "[short and easy]"

    /**
     * Each text builder puts one space between tag and text; for example repeatTwice("hi") gives
     * "[repeat twice] hi".
     */
    fun repeatNormally(text: String) = "$REPEAT_NORMAL $text"

    fun repeatSlowly(text: String) = "$REPEAT_SLOW $text"

    fun repeatOnce(text: String) = "$REPEAT_ONCE $text"

    fun repeatTwice(text: String) = "$REPEAT_TWICE $text"

    fun repeatThrice(text: String) = "$REPEAT_THRICE $text"

    fun translate2English(text: String) = "$TRANS_TO_ENGLISH $text"

    fun translate2Chinese(text: String) = "$TRANS_TO_CHINESE $text"

    /**
     * The metadata is serialized as a JSON object after the tag, so InstructionMetaData("s", 3)
     * yields [story by server] {"name":"s","index":3}.
     */
    fun storyByServer(metaData: InstructionMetaData) = "$STORY_BY_SERVER ${metaData.encodeToString()}"

    fun practiceByServer(metaData: InstructionMetaData) = "$PRACTICE_BY_SERVER ${metaData.encodeToString()}"

    fun echoByServer() = ECHO_BY_SERVER

    fun echoInEnglish() = "$ECHO_IN_ENGLISH 对于我说的每句话，请你将它用地道的英语表达出来，不要有多余的内容。"

    /**
     * The given text is placed inside escaped double quotes within the Chinese request, so it
     * appears there as a quoted phrase.
     */
    fun whatsMeans(text: String) = "$WHAT_MEANS \"$text\"是什么意思，请简短回复，使用最常见的单词。"

    fun makeSentence(text: String) = "$MAKE_SENTENCE 请使用\"$text\"造一个简单的英文句子，请简短回复，使用最常见的单词。"

    fun shortAndEasy() = "$SHORT_AND_EASY 请用英语作简短的回复，不超过三句话，使用最常用的单词。"

    // Splits a leading JSON metadata block ("{...}") from the rest of the text
    fun getMetaData(text: String): Pair<InstructionMetaData?, String> {
        // Only text whose very first character is '{' is parsed; a storyByServer result still
        // carrying its tag and space must be cut down to the JSON first, or it comes back unsplit.
        val metaDataText = if (text.firstOrNull() == '{') text else null
        // The first '}' closes the block, so the metadata must hold no nested object and no '}'
        // inside a string value; a missing '}' means no split.
        val endIndex = metaDataText?.indexOf('}')?.let { if (it == -1) null else it }

        return (endIndex?.let { end ->
            val metaData = try {
                Json.decodeFromString<InstructionMetaData>(text.take(end + 1))
            } catch (e: Exception) {
                Log.e(TAG, "getMetaData: text = $text", e)
                null
            }

            // Example: {"name":"a","index":2}hello gives the decoded metadata paired with "hello";
            // if decoding fails, the failure is logged and the elvis falls back to null paired
            // with the original text.
            metaData?.let { Pair(it, text.drop(end + 1)) }
        } ?: Pair(null, text))
    }

    /**
     * Takes the bare tag; every tag constant has a color and any other string gives null.
     */
    fun getIndicatorColor(instruction: String): Color? {
        return when (instruction) {
            REPEAT_NORMAL -> repeatNormallyColor
            REPEAT_SLOW -> repeatSlowlyColor
            REPEAT_ONCE -> repeatOnceColor
            REPEAT_TWICE -> repeatTwiceColor
            REPEAT_THRICE -> repeatThriceColor

            TRANS_TO_ENGLISH -> translateToEnglishColor
            TRANS_TO_CHINESE -> translateToChineseColor
            ECHO_BY_SERVER -> echoByServerColor
            ECHO_IN_ENGLISH -> echoInEnglishColor

            STORY_BY_SERVER -> storyByServerColor
            PRACTICE_BY_SERVER -> practiceByServerColor

            WHAT_MEANS -> whatMeansColor
            MAKE_SENTENCE -> makeSentenceColor

            SHORT_AND_EASY -> shortAndEasyColor

            else -> null
        }
    }

    /**
     * Same exact-tag match as getIndicatorColor, returning a drawable resource id, or null for
     * unknown strings.
     */
    fun getIndicatorIcon(instruction: String): Int? {
        return when (instruction) {
            REPEAT_NORMAL -> R.drawable.restart_alt_24px
            REPEAT_SLOW -> R.drawable.laps_24px
            REPEAT_TWICE -> R.drawable.counter_2_24px
            REPEAT_ONCE -> R.drawable.counter_1_24px
            REPEAT_THRICE -> R.drawable.counter_3_24px

            TRANS_TO_ENGLISH -> R.drawable.translate_24px
            TRANS_TO_CHINESE -> R.drawable.g_translate_24px
            ECHO_BY_SERVER -> R.drawable.speaker_phone_24px
            ECHO_IN_ENGLISH -> R.drawable.record_voice_over_24px

            STORY_BY_SERVER -> R.drawable.headphones_24px
            PRACTICE_BY_SERVER -> R.drawable.voice_selection_24px

            WHAT_MEANS -> R.drawable.help_center_24px
            MAKE_SENTENCE -> R.drawable.article_24px

            SHORT_AND_EASY -> R.drawable.notes_24px

            else -> null
        }
    }
}
