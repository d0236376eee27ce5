/*
 * Small standalone helpers for an Android app: byte decoding, number and timestamp formatting,
 * string parsing, clipboard and keyboard access, version and IPv4 checks, and file input and
 * output. The timestamp helpers share the pattern "yyyy-MM-dd_HH:mm:ss", so text from toStamp
 * parses back through toInstant, toEpochMilli and elapsedSeconds.
 */
package com.solmenia.magpie.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.MutableLiveData
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale
import kotlin.time.DurationUnit
import kotlin.time.toDuration

fun <T> MutableLiveData<T>.notifyObserver() {
    // Assigning the current value back to itself makes observers fire after the held object was
    // changed in place.
    this.value = this.value
}

// Combines this (low byte) and b (high byte) into an unsigned 16-bit value
fun Byte.int2(b: Byte): Int {
    // Adding 256 and taking the remainder maps signed bytes into 0..255, so this=-1, b=1 gives 255
    // + 256 = 511.
    return (this + 256) % 256 + ((b + 256) % 256) * 256
}

fun ByteArray.extractInt(index: Int): Int {
    // A negative index counts from the end: index -4 on a 10-byte array gives idx 6, which reads
    // the last four bytes.
    val idx = (index + this.size) % this.size
    return ByteBuffer.wrap(this.sliceArray(idx until idx + 4)).order(ByteOrder.BIG_ENDIAN).int
}

fun Int.isEven() = (this % 2 == 0)

fun Int.isOdd() = (this % 2 == 1)

fun Float.format(digits: Int) = "%.${digits}f".format(this)

fun Int.format(digits: Int) = "%0${digits}d".format(this)

fun String.toDateShow(): String {
    return try {
        // Each of the three dash-separated parts goes through toInt, so "01-02-03" becomes
        // "1/2/3"; any other part count, or a non-numeric part, gives "".
        this.split('-').let { dateArr ->
            when (dateArr.size) {
                3 -> {
                    "${dateArr[0].toInt()}/${dateArr[1].toInt()}/${dateArr[2].toInt()}"
                }
                else -> {
                    ""
                }
            }
        }
    } catch (e : Exception) {
        ""
    }
}

/**
 * dropLast(3) removes the trailing ":ss" when the input follows the stamp pattern.
 */
fun String.toDateStamp() = this.replace('_', ' ').replace('-', '/').replace("*", "").dropLast(3)

fun String.toInstant() = SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.CHINA).parse(this)?.toInstant()

fun String.toEpochMilli() = this.toInstant()?.toEpochMilli()

/**
 * The result is this minus b in whole seconds, positive when this is later; the !! throws if
 * either string yields null.
 */
fun String.elapsedSeconds(b: String) = (this.toEpochMilli()!!.toDuration(DurationUnit.MILLISECONDS) - b.toEpochMilli()!!.toDuration(DurationUnit.MILLISECONDS)).inWholeSeconds

fun Date.toStamp() = SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.CHINA).format(this)

fun Instant.toStamp() = Date.from(this).toStamp()

fun String.hasLetterChar(): Boolean {
    return this.any { it in 'A'..'Z' || it in 'a'..'z' }
}

fun String.hasUnicodeChar(): Boolean {
    return this.any { it.code >= 127 }
}

fun String.getInstruction(): String? {
    // Returns the leading bracketed text with its brackets, so "[go] now" gives "[go]"; returns
    // null when the first character is not '[' or no ']' follows.
    if ((this.firstOrNull() ?: return null) == '[') {
        val end = this.indexOf(']')
        if (end == -1) return null
        return this.take(end + 1)
    } else {
        return null
    }
}

fun String.dropInstruction(): String {
    if (this.firstOrNull() != null && this.firstOrNull() == '[') {
        val end = this.indexOf(']')
        if (end == -1) return this
        // The +2 also skips the one character after ']', so "[go] now" gives "now".
        return this.drop(end + 2)
    } else return this
}

fun String.splitToWords(): List<Pair<IntRange, String>> {
    val regex = "[\\w']+".toRegex()
    // Each range holds character indices into the original string, and apostrophes stay inside
    // words such as "don't".
    return regex.findAll(this).map { it.range to it.value }.toList()
}

fun Context.copyPlainText(textCopied: String) {
    val clipboard = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText("", textCopied)
    clipboard.setPrimaryClip(clip)
}

/**
 * Compares only the first three numeric parts, so "1.10.0" against "1.9.5" is true because 10 > 9;
 * fewer than three parts or a non-numeric part throws.
 */
fun String.noLessVersion(b: String): Boolean {
    val current = this.split('.').map { it.toInt() }
    val last = b.split('.').map { it.toInt() }
    if (current[0] > last[0]) return true
    if (current[0] < last[0]) return false
    if (current[1] > last[1]) return true
    if (current[1] < last[1]) return false
    if (current[2] >= last[2]) return true
    return false
}

fun hideKeyboard(activity: Activity) {
    val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(
        (activity.currentFocus ?: View(activity)).windowToken, 0
    )
}

fun checkIPAddress(address: String): Boolean {
    val ipAddressSplit = address.split('.')
    if (ipAddressSplit.size != 4) return false else {
        // A non-numeric part gives null, which is not in the range, so it is rejected.
        if (ipAddressSplit[0].toIntOrNull() !in 0..255) return false
        if (ipAddressSplit[1].toIntOrNull() !in 0..255) return false
        if (ipAddressSplit[2].toIntOrNull() !in 0..255) return false
        if (ipAddressSplit[3].toIntOrNull() !in 0..255) return false
    }
    return true
}

fun loadBinaryFile(fileName: String): ByteArray? {
    return try {
        val file = File(fileName)
        // A path that is missing, is not a regular file, or is empty gives null, as does any read
        // error.
        if (!file.isFile || file.length() == 0L) null
        else file.readBytes()
    } catch (e: Exception) {
        Log.e("utils", "loadBinaryFile", e)
        null
    }
}

fun saveBinaryFile(fileName: String, data: ByteArray) {
    val file = File(fileName)
    file.writeBytes(data)
}

// The stream stays open until the sequence is exhausted, then closes itself
fun File.chunkedSequence(chunkSize: Int): Sequence<ByteArray> {
    val input = this.inputStream().buffered()
    // The buffer is reused on every read, so copyOf gives each chunk its own array sized to the
    // bytes read, and the last chunk may be shorter. The sequence can be iterated only once.
    val buffer = ByteArray(chunkSize)
    return generateSequence {
        val bytes = input.read(buffer)
        if (bytes > 0) {
            buffer.copyOf(bytes)
        } else {
            input.close()
            null
        }
    }
}
