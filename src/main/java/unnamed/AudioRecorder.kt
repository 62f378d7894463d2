/*
 * Drives MediaRecorder through a process-wide singleton that reports each recording's life to one
 * AudioRecordListener. startRecord cancels any recording still running, then writes a new
 * timestamped file and starts a 200 ms main-thread poll of the input level. stopRecord, or
 * MediaRecorder's max-duration notice, ends the recording and reports either the file with its
 * seconds or a too-short result, while release cancels and deletes. Values from the setters apply
 * from the next startRecord.
 */
package unnamed

import android.content.Context
import android.media.MediaRecorder
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.io.File

/**
 * What a recording goes through: set-up, start, the level while recording, and its end (finished
 * with the file and its whole seconds, too short, cancelled, or cut off at the maximum length).
 */
interface AudioRecordListener {
    fun onInitTip()
    fun onRecordingTip()
    fun onTooShortTip()
    fun onCancelTip()
    fun onFinish(uri: Uri?, duration: Int)
    fun onTimeoutTip(value: Int)
    fun onStartRecord()
    fun onDestroyTip()
    fun onVolumeChanged(value: Int)
}

/**
 * Records voice from the microphone into AAC files under the save path, at most maxSeconds long;
 * recordings under a second are dropped.
 */
class AudioRecorder private constructor(context: Context) {
    /**
     * Defaults to the cache directory of the application context passed on the first getInstance.
     */
    private var savePath = context.cacheDir.absolutePath
    private var maxSeconds = 60
    private var listener: AudioRecordListener? = null
    private var recorder: MediaRecorder? = null
    private var file: File? = null
    private var startedAt = 0L
    private val handler = Handler(Looper.getMainLooper())
    private val volumeTick = object : Runnable {
        override fun run() {
            val current = recorder ?: return
            // maxAmplitude runs from 0 to 32767, so this maps it to 0–9; for example, 16384 gives
            // 5.
            listener?.onVolumeChanged(current.maxAmplitude * 10 / 32768)
            // Reposts itself every 200 ms and stops on the first tick after recorder is cleared.
            handler.postDelayed(this, 200)
        }
    }

    fun setAudioSavePath(path: String) {
        savePath = path
    }

    fun setMaxVoiceDuration(seconds: Int) {
        maxSeconds = seconds
    }

    fun setAudioRecordListener(listener: AudioRecordListener) {
        this.listener = listener
    }

    fun startRecord() {
        // A recording still running is dropped first, with its file deleted and onCancelTip sent,
        // before the new one begins.
        release()
        listener?.onInitTip()
        val out = File(savePath, "voice_${System.currentTimeMillis()}.aac")
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(out.absolutePath)
            // MediaRecorder takes milliseconds, so the default 60 seconds becomes 60000.
            setMaxDuration(maxSeconds * 1000)
            setOnInfoListener { _, what, _ ->
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    listener?.onTimeoutTip(maxSeconds)
                    // Ends through the same path as a manual stop, so onFinish or onTooShortTip
                    // follows onTimeoutTip.
                    stopRecord()
                }
            }
            prepare()
            start()
        }
        file = out
        // elapsedRealtime is unaffected by wall-clock changes, so the duration below holds even if
        // the time is reset.
        startedAt = SystemClock.elapsedRealtime()
        listener?.onStartRecord()
        listener?.onRecordingTip()
        handler.post(volumeTick)
    }

    fun stopRecord() {
        // Clearing recorder first makes a second call, such as a manual stop after a timeout,
        // return at once.
        val current = recorder ?: return
        recorder = null
        // Whole seconds, rounded down and capped at maxSeconds: 1.9 s gives 1, and 0.8 s gives 0,
        // which counts as too short.
        val seconds = ((SystemClock.elapsedRealtime() - startedAt) / 1000).toInt().coerceAtMost(maxSeconds)
        // MediaRecorder.stop throws when no valid data was recorded; that case is treated like a
        // too-short recording and its file is deleted.
        val stopped = runCatching { current.stop() }.isSuccess
        current.release()
        if (!stopped || seconds < 1) {
            file?.delete()
            listener?.onTooShortTip()
        } else {
            listener?.onFinish(Uri.fromFile(file), seconds)
        }
        // Sent after either outcome, as the last callback of a stopped recording.
        listener?.onDestroyTip()
    }

    /** Drops a recording in progress (its file too). */
    fun release() {
        val current = recorder ?: return
        recorder = null
        runCatching { current.stop() }
        current.release()
        file?.delete()
        listener?.onCancelTip()
    }

    companion object {
        private var instance: AudioRecorder? = null

        /**
         * Only the first call needs a non-null context; later calls return the same instance and
         * ignore the argument.
         */
        @JvmStatic
        fun getInstance(context: Context?): AudioRecorder =
            instance ?: AudioRecorder(context!!.applicationContext).also { instance = it }
    }
}
