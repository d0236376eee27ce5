/*
 * Gathers shared file and directory names, preference and user keys, intervals, retry counts, mode
 * codes and search settings in one companion object, so code reads them as Constants.NAME without
 * an instance. The const val entries are compile-time constants inlined where used; the two
 * collections are ordinary values created with the companion object.
 */
package com.solmenia.magpie.utils

class Constants {
    companion object {
        const val PREFERENCE_FILE_KEY = "com.solmenia.magpie.preference_file_key"

        const val CONFIG_NAME = "config.json"
        const val CONFIG_DIR = "config"

        const val SPEAKING_CONFIG_NAME = "speaking_config.json"
        const val LISTENING_CONFIG_NAME = "listening_config.json"

        const val MESSAGE_NAME = "memory.json"
        const val HISTORY_NAME = "history.json"
        const val MESSAGE_DIR = "message"

        const val RECORD_NAME = "me.3gp"
        const val RECORD_DIR = "record"
        /**
         * A plain val, not const, because const only allows primitives and String; the list is
         * built once, when the companion object is first used.
         */
        val VOCAL_NAMES = listOf("Lucas", "Emma")

        const val AUTO_LOGIN_TRY_TIMES = 2
        const val AUTO_LOGIN_WAIT = 3000L

        const val CHAT_TIME_INTERVAL = 300L
        const val NORMAL_TIME_INTERVAL = 600L
        const val HEAR_TRY_TIMES = 120
        const val HEAR_INTERVAL = 25L
        const val HEAR_WAIT = 500L
        const val WAIT_INTERVAL = 1000L
        const val WAIT_MAX_TIME = 600000L

        const val SWITCH_LONG_PRESS_TIME = 700L
        const val AUTO_PLAY_INTERVAL = 200L
        const val PLAY_INTERVAL = 25L
        const val PLAY_MIN_TIME = 1000L
        const val RECORD_MIN_TIME = 500L

        const val TTS_DIR = "tts"
        const val SETTING_HIDE_TEXT = "hide_text"

        /**
         * Four distinct Int codes, 0 to 3; any comparison against them depends on each value
         * staying unique.
         */
        const val EXERCISE_NONE = 0
        const val EXERCISE_SPEAKING = 1
        const val EXERCISE_LISTENING = 2
        const val EXERCISE_SHOW_SCORE = 3

        const val INFO_MSG_TIMEOUT = 5000L

        const val USER_ACCOUNT = "account"
        const val USER_EMAIL = "email"
        const val USER_NAME = "name"
        const val USER_PASSWORD = "password"
        const val USER_POINTS = "points"

        const val FUZZY_SEARCH_NUM = 6
        const val FUZZY_QUERY_UNICODE = 1
        const val FUZZY_QUERY_ASCII = 2
        const val FUZZY_TEXT_LENGTH = 24

        /**
         * An array, so like VOCAL_NAMES it cannot be const, and its elements stay reassignable.
         */
        val FZF_ALGOS = arrayOf(
            "FuzzyMatchV1",
            "FuzzyMatchV2",
            "ExactMatchNaive",
            "ExactMatchBoundary"
        )

        const val SPEAKING_NUM = 20
        const val LISTENING_NUM = 20
    }
}
