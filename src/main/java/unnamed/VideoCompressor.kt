package unnamed

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer

/**
 * Makes a clip ready for upload without re-encoding it: its first video and first audio track are
 * copied into a fresh MP4 in the cache (other tracks and metadata are dropped) and cut at
 * MAX_SECONDS. Works on a worker thread; the callback runs on the main thread.
 */
class VideoCompressor private constructor() {
    interface CompressCallback {
        fun onStart()
        fun onSuccess(path: String)
        fun onFail()
        fun onProgress(progress: Float)
    }

    private val main = Handler(Looper.getMainLooper())

    /**
     * onStart runs on the caller's thread before the worker starts; exactly one of onSuccess or
     * onFail then runs on the main thread.
     */
    fun compress(context: Context, path: String, callback: CompressCallback) {
        callback.onStart()
        // The timestamp keeps each call's output apart; the file is deleted when remuxing throws.
        val out = File(context.cacheDir, "compressed_${System.currentTimeMillis()}.mp4")
        Thread {
            val done = try {
                remux(path, out, callback)
                true
            } catch (e: Exception) {
                Logger.log("compress failed", path, e)
                out.delete()
                false
            }
            main.post { if (done) callback.onSuccess(out.absolutePath) else callback.onFail() }
        }.start()
    }

    private fun remux(path: String, out: File, callback: CompressCallback) {
        val extractor = MediaExtractor()
        extractor.setDataSource(path)
        // Video first, then audio; a kind with no track is left out, so tracks[0] is the audio
        // track when there is no video.
        val tracks = listOf("video/", "audio/").mapNotNull { kind ->
            (0 until extractor.trackCount).firstOrNull { extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME).orEmpty().startsWith(kind) }
        }
        if (tracks.isEmpty()) throw IOException("no video in $path")
        val muxer = MediaMuxer(out.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        // Tracks must be added before muxer.start(); the map turns an extractor track index into
        // the muxer's.
        val outTracks = tracks.associateWith { muxer.addTrack(extractor.getTrackFormat(it)) }
        // A portrait recording keeps its rotation.
        extractor.getTrackFormat(tracks[0]).takeIf { it.containsKey(MediaFormat.KEY_ROTATION) }?.let { muxer.setOrientationHint(it.getInteger(MediaFormat.KEY_ROTATION)) }
        tracks.forEach { extractor.selectTrack(it) }
        muxer.start()
        // Each sample is read whole into this buffer of 4 shl 20 = 4,194,304 bytes.
        val buffer = ByteBuffer.allocate(4 shl 20)
        val info = MediaCodec.BufferInfo()
        while (true) {
            val size = extractor.readSampleData(buffer, 0)
            // The cut is at 15,000,000 µs for MAX_SECONDS 15; a sample at exactly that time is
            // still written.
            if (size < 0 || extractor.sampleTime > MAX_SECONDS * 1_000_000L) break
            // A sync sample of the extractor is a key frame of the muxer (both flags are 1).
            info.set(0, size, extractor.sampleTime, extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC)
            muxer.writeSampleData(outTracks.getValue(extractor.sampleTrackIndex), buffer, info)
            // Fraction of the 15 s cap, e.g. 7.5 s gives 0.5; a clip shorter than 15 s ends below
            // 1.
            val progress = extractor.sampleTime / (MAX_SECONDS * 1_000_000f)
            // A fresh val per sample, so each posted lambda reports its own value.
            main.post { callback.onProgress(progress) }
            extractor.advance()
        }
        muxer.stop()
        muxer.release()
        extractor.release()
    }

    companion object {
        const val MAX_SECONDS = 15
        private val instance = VideoCompressor()

        @JvmStatic
        fun getInstance(): VideoCompressor = instance
    }
}
