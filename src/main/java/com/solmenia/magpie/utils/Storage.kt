/*
 * Keeps one user's chat data on disk under a per-user folder inside the app's files directory,
 * with subfolders for messages, configuration, recordings and speech audio. Every path is rebuilt
 * from filesDir each time it is read, so setFilesDir must run first, and calling it again for
 * another user re-points all paths at once. Settings, talk configuration and history are stored as
 * kotlinx JSON, while message memory is written with UserEvent.encode and read back as JSON.
 */
package com.solmenia.magpie.utils

import android.content.Context
import android.util.Log

import com.solmenia.magpie.content.bot.ListeningConfig
import com.solmenia.magpie.content.bot.SpeakingConfig
import com.solmenia.magpie.content.model.TalkConfig
import com.solmenia.magpie.content.model.TalkHistory
import com.solmenia.magpie.grpc.UserEvent

import java.io.File

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

object Storage {
    private const val TAG = "Storage"

    /**
     * Set only by setFilesDir; reading it, or any path getter built on it, before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var filesDir: String
    private val messageDir: String
        get() = "$filesDir/${Constants.MESSAGE_DIR}"
    private val configDir: String
        get() = "$filesDir/${Constants.CONFIG_DIR}"
    private val recordDir: String
        get() = "$filesDir/${Constants.RECORD_DIR}"

    private val ttsDir: String
        get() = "$filesDir/${Constants.TTS_DIR}"

    private val historyPath: String
        get() = "$messageDir/${Constants.HISTORY_NAME}"
    private val messagePath: String
        get() = "$messageDir/${Constants.MESSAGE_NAME}"
    private val configPath: String
        get() = "$configDir/${Constants.CONFIG_NAME}"
    /**
     * The only public path; like the others it is recomputed on every read, so it follows
     * whichever user was set last.
     */
    val recordPath: String
        get() = "$recordDir/${Constants.RECORD_NAME}"
    private val speakingConfigPath: String
        get() = "$configDir/${Constants.SPEAKING_CONFIG_NAME}"
    private val listeningConfigPath: String
        get() = "$configDir/${Constants.LISTENING_CONFIG_NAME}"


    /**
     * For sn 7 this gives "bot_7.3gp"; audioPath then places that name in the speech audio folder.
     */
    fun audioName(sn: Int): String {
        return "bot_$sn.3gp"
    }

    fun audioPath(name: String): String {
        return "$ttsDir/$name"
    }

    /**
     * For userId 42 the root becomes "<files dir>/42". createDirs then makes the four subfolders,
     * so later saves need no directory checks.
     */
    fun setFilesDir(context: Context, userId: UInt) {
        filesDir = "${context.filesDir.absolutePath}/$userId"

        createDirs()
    }

    private fun createDirs() {
        listOf(messageDir, configDir, recordDir, ttsDir).forEach {
            // mkdirs also creates missing parents, including the user folder itself.
            File(it).apply { if (!exists()) mkdirs() }
        }
    }

    /**
     * Returns the bare file name, not the full path, so callers need audioPath to locate the file.
     * Null data writes nothing and returns an empty string.
     */
    fun saveAudio(sn: Int, data: ByteArray?): String {
        data?.let { bytes ->
            val name = audioName(sn)
            val path = audioPath(name)
            saveBinaryFile(path, bytes)
            return name
        }
        return ""
    }

    // Appends to the stored memory; falls back to saving only the new messages.
    fun addMessages(config: TalkConfig, messages: Array<String>): Unit? {
        // If the saveMessages inside let returns null, the elvis also runs, and only the new
        // messages are saved. The passed config replaces the stored one on every call.
        return loadMessages()?.let {
            val new = it.toList() + messages
            saveMessages(config, new.toTypedArray())
        } ?: saveMessages(config, messages)
    }

    private fun saveMessages(config: TalkConfig, messages: Array<String>): Unit? {
        val mem = UserEvent.TalkMemory(config, messages)
        // When encode gives null, nothing is written and the caller gets null.
        return UserEvent.encode(mem)?.toByteArray()?.let {
            saveBinaryFile(messagePath, it)
            Unit
        }
    }

    fun loadMessages(): Array<String>? {
        try {
            // Decodes the file as a TalkMemory and returns only its memory array; the config
            // stored with it is not returned here.
            return loadBinaryFile(messagePath)?.decodeToString()?.let { json ->
                Json.decodeFromString(UserEvent.TalkMemory.serializer(), json).memory
            }
        } catch (e: SerializationException) {
            Log.e(TAG, "loadMessages: invalid json string", e)
        } catch (e: Exception) {
            // Any other failure is logged too, so a missing file and an unreadable one both end as
            // null.
            Log.e(TAG, "loadMessages: exception", e)
        }
        return null
    }

    fun saveConfig(config: TalkConfig) {
        saveBinaryFile(configPath, Json.encodeToString(TalkConfig.serializer(), config).toByteArray())
    }

    fun loadConfig(): TalkConfig? {
        try {
            return loadBinaryFile(configPath)?.decodeToString()?.let { json ->
                Json.decodeFromString(TalkConfig.serializer(), json)
            }
        } catch (e: SerializationException) {
            Log.e(TAG, "loadConfig: invalid json string", e)
        } catch (e: Exception) {
            Log.e(TAG, "loadConfig: exception", e)
        }
        return null
    }

    /**
     * Appends messages and dates to their separate arrays. For example, a stored history of 2
     * messages and 2 dates plus 1 of each becomes 3 and 3. The two arrays are not checked to have
     * the same length. With no readable history, it starts from TalkHistory.default.
     */
    fun addHistory(messages: Array<String>, dates: Array<String>) {
        val his = loadHistory()?: TalkHistory.default
        val newHis = TalkHistory(his.messages + messages, his.dates + dates)
        saveHistory(newHis)
    }

    fun saveHistory(history: TalkHistory) {
        // Overwrites the whole file, so extending history goes through addHistory's load, append
        // and save steps.
        saveBinaryFile(historyPath, Json.encodeToString(TalkHistory.serializer(), history).toByteArray())
    }

    fun loadHistory(): TalkHistory? {
        try {
            return loadBinaryFile(historyPath)?.decodeToString()?.let { json ->
                Json.decodeFromString(TalkHistory.serializer(), json)
            }
        } catch (e: SerializationException) {
            Log.e(TAG, "loadHistory: invalid json string", e)
        } catch (e: Exception) {
            Log.e(TAG, "loadHistory: exception", e)
        }
        return null
    }

    fun saveSpeakingConfig(config: SpeakingConfig) {
        saveBinaryFile(speakingConfigPath, Json.encodeToString(SpeakingConfig.serializer(), config).toByteArray())
    }

    /**
     * Returns null both when nothing is stored and when decoding fails; the two cases cannot be
     * told apart from the result.
     */
    fun loadSpeakingConfig(): SpeakingConfig? {
        try {
            return loadBinaryFile(speakingConfigPath)?.decodeToString()?.let { json ->
                Json.decodeFromString(SpeakingConfig.serializer(), json)
            }
        } catch (e: SerializationException) {
            Log.e(TAG, "loadSpeakingConfig: invalid json string", e)
        } catch (e: Exception) {
            Log.e(TAG, "loadSpeakingConfig: exception", e)
        }
        return null
    }

    fun saveListeningConfig(config: ListeningConfig) {
        saveBinaryFile(listeningConfigPath, Json.encodeToString(ListeningConfig.serializer(), config).toByteArray())
    }

    /**
     * Follows the same rules as loadSpeakingConfig: any exception is logged and gives null.
     */
    fun loadListeningConfig(): ListeningConfig? {
        try {
            return loadBinaryFile(listeningConfigPath)?.decodeToString()?.let { json ->
                Json.decodeFromString(ListeningConfig.serializer(), json)
            }
        } catch (e: SerializationException) {
            Log.e(TAG, "loadListeningConfig: invalid json string", e)
        } catch (e: Exception) {
            Log.e(TAG, "loadListeningConfig: exception", e)
        }
        return null
    }
}
