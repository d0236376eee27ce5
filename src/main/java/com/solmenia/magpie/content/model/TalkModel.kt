/*
 * Holds a conversation as alternating user and bot messages and rebuilds it from storage. Even
 * positions are user turns and odd ones are bot turns, so each pair is one exchange whose serial
 * names the bot reply's audio. The loaders turn stored texts and dates into Message objects from a
 * start position. loadData also stars dates that follow a long gap. Instance members pick memory
 * texts, find the latest user instruction and convert back to TalkHistory.
 */
package com.solmenia.magpie.content.model

import com.solmenia.magpie.utils.Constants
import com.solmenia.magpie.utils.Instruction
import com.solmenia.magpie.utils.InstructionMetaData
import com.solmenia.magpie.utils.Storage
import com.solmenia.magpie.utils.dropInstruction
import com.solmenia.magpie.utils.getInstruction
import com.solmenia.magpie.utils.isEven
import com.solmenia.magpie.utils.toEpochMilli
import kotlin.time.DurationUnit
import kotlin.time.toDuration

data class TalkModel(val messages: Array<Message>) {

    companion object {
        const val ROLE_USER = 0
        const val ROLE_BOT = 1

        private const val TAG = "TalkModel"

        val default = TalkModel(emptyArray())

        /**
         * Texts and dates are zipped, so texts without a matching date are dropped.
         */
        fun loadHistory(start: Int) = Storage.loadHistory()?.let { history ->
            history.messages.drop(start).zip(history.dates.drop(start))
                .mapIndexed { index, (text, date) ->
                    val i = (index + start)
                    // For i = 5, j = 3 and k = 1, so this is the bot reply of exchange 3 and gets
                    // audio name 3.
                    val j = (i shr 1) + 1
                    val k = i and 1
                    Message(
                        i, date, text,
                        Audio(0, if (k != 0) Storage.audioName(j) else ""),
                        k
                    )
                }.toTypedArray()
        }

        fun loadMessages(start: Int) = Storage.loadMessages()?.let { history ->
            history.drop(start).mapIndexed { index, text ->
                val i = (index + start)
                val j = (i shr 1) + 1
                val k = i and 1
                Message(
                    index = i, text = text,
                    audio = Audio(0, if (k != 0) Storage.audioName(j) else ""),
                    role = k
                )
            }.toTypedArray()
        }

        // A trailing '*' on the date marks a message sent 600 seconds or more after the previous dated one.
        fun loadData(start: Int) =
            loadHistory(start)?.run {
                // Holds the timestamp of the last dated message. Because it starts at zero, the
                // first dated message normally gets a star.
                var ts = 0L
                // Blank dates pass through unchanged and leave ts alone. A non-blank date that
                // fails to parse makes the !! throw.
                val data = fold<Message, Array<Message>>(emptyArray()) { r, message ->
                    r + if (message.date.isBlank()) message else
                        message.date.toEpochMilli()!!.let { t ->
                            message.copy(
                                date = if ((t.toDuration(DurationUnit.MILLISECONDS) -
                                            ts.toDuration(DurationUnit.MILLISECONDS)).inWholeSeconds < Constants.NORMAL_TIME_INTERVAL
                                ) {
                                    ts = t
                                    message.date
                                } else {
                                    ts = t
                                    "${message.date}*"
                                }
                            )
                        }
                }
                TalkModel(data)
            }
    }

    /**
     * Returns a new array with b appended and leaves this model unchanged.
     */
    fun addMessage(b: Message) = messages + b

    // Exchanges opened by a server story are left out of the memory.
    fun getMemory(n: Int) = messages.drop(n)
        .windowed(2, step = 2, partialWindows = false)
        .filterNot { it[0].text.getInstruction() == Instruction.STORY_BY_SERVER }
        .flatten().map { it.text }.toTypedArray()

    /**
     * Scans from the newest message back and returns the latest user message with this
     * instruction, or null. With a name, the metadata after the instruction and one more character
     * must exist and match it.
     */
    fun lastInstruction(instruction: String, name: String?) =
        (messages.lastIndex downTo 0).firstNotNullOfOrNull { i ->
            val message = messages[i]
            if (message.isUser) {
                val text = message.text
                if (text.getInstruction() == instruction) {
                    if (name?.let { n ->
                            Instruction.getMetaData(text.dropInstruction().drop(1)).first
                                ?.run { this@run.name != n }
                                ?: true
                        } == true) null
                    else message
                } else null
            } else null
        }

    val lastDate: String?
        get() = messages.takeIf {
            // Only set when the model holds complete exchanges. It gives the last user message's
            // date with every star removed.
            it.isNotEmpty() && it.size.isEven()
        }?.run {
            this[lastIndex - 1].date.replace("*", "")
        }

    val history get() = TalkHistory(messageTexts, dates)

    val messageTexts get() = messages.map(Message::text).toTypedArray()

    val dates get() = messages.map(Message::date).toTypedArray()

    /**
     * Serial of the next exchange; with 4 messages it is 3.
     */
    val nextSn get() = (messages.size shr 1) + 1

    data class Audio(
        val flag: Int = 0,
        val name: String = ""
    )

    data class Message(
        val index: Int = 0,
        val date: String = "",
        val text: String = "",
        val audio: Audio = Audio(),
        val role: Int = 0
    ) {
        /**
         * Parsed once per instance, from the text that follows its instruction.
         */
        val metadata: InstructionMetaData? = Instruction.getMetaData(text.dropInstruction()).first

        val isUser get() = role == ROLE_USER

        val isBot get() = role == ROLE_BOT

        companion object {
            fun onAsk(index: Int, date: String, text: String?) = Message(
                index, date, text ?: "", role = ROLE_USER
            )

            /**
             * The voice is stored under serial sn and only the returned name is kept. The date
             * stays empty.
             */
            fun onAnswer(index: Int, sn: Int, text: String?, voice: ByteArray?) = Message(
                index, text = text ?: "",
                audio = Audio(
                    0, Storage.saveAudio(sn, voice)
                ), role = ROLE_BOT
            )
        }
    }
}
