/*
 * Records microphone audio to a file and plays a file back, holding at most one MediaRecorder and
 * one MediaPlayer. Each start call first ends the previous session. The instance is stored only
 * after it starts. endRecording says whether the clip beat Constants.RECORD_MIN_TIME.
 */
package com.solmenia.magpie.audio

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import android.util.Log
import com.solmenia.magpie.utils.Constants

import java.io.IOException

/**
 * 录音与播放类
 */
class AudioHelper(
    private val context: Context,
) {

    private var recorder: MediaRecorder? = null

    private var startTime: Long = 0

    private var player: MediaPlayer? = null

    fun startRecording(fileName: String) {
        // 停止上一次的录音
        endRecording()
        // API 31 and above use the Context constructor; older levels use the deprecated
        // no-argument one.
        val r = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MediaRecorder(context)
        } else {
            @Suppress("DEPRECATION")
            MediaRecorder()
        }.apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
            setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            setOutputFile(fileName)
        }
        try {
            r.prepare()
        } catch (e: IOException) {
            Log.e(TAG, "recorder prepare failed")
            // On a failed prepare nothing is stored, so recorder stays null and startTime stays 0.
            r.release()
            return
        }
        r.start()

        recorder = r
        startTime = System.currentTimeMillis()
    }

    fun endRecording(): Boolean {
        // With no recording running, startTime is 0, so elapsedTime is 0 and the result is false;
        // a start at 1000 ms and a stop at 2500 ms gives 1500.
        val stopTime = if (startTime != 0L) {
            System.currentTimeMillis()
        } else {
            0
        }
        val elapsedTime = stopTime - startTime
        startTime = 0
        try {
            recorder?.stop()
        } catch (e: IllegalStateException) {
            // stop() 先于 start() 调用导致的异常
            Log.e(TAG, "end recording failed, stop before start", e)
        } catch (e: RuntimeException) {
            // 调用了 start() 但未获得任何语音输入
            Log.e(TAG, "end recording failed, stop failed", e)
        } finally {
            // Released and cleared even when stop() throws, so later calls never reuse this
            // recorder.
            recorder?.release()
            recorder = null
        }
        return (elapsedTime > Constants.RECORD_MIN_TIME).also {
            if (!it) Log.w(TAG, "end recording, elapsed time too short, $elapsedTime")
        }
    }

    fun startPlay(fileName: String) {
        // 停止上一次的播放
        endPlay()
        val p = MediaPlayer()
        // If setDataSource or prepare throws IOException, player stays null; other exceptions
        // propagate.
        try {
            player = p.apply {
                setDataSource(fileName)
                prepare()
                start()
            }
        } catch (e: IOException) {
            Log.e(TAG, "player prepare failed")
            p.release()
        }
    }

    fun endPlay() {
        player?.apply {
            stop()
            release()
        }
        player = null
    }

    val isPlaying get() = player != null

    /**
     * Null when nothing plays or the duration is unknown (-1); 3000 of 12000 ms gives 0.25.
     */
    val progress get(): Float? = player?.takeIf { it.duration != -1 }?.run {
        currentPosition.toFloat() / duration
    }

    companion object {
        const val TAG = "AudioHelper"
    }

}
