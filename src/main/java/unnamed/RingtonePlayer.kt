package unnamed

import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer

/**
 * Plays the call ringtone in a loop until stop(); a new play replaces the one running.
 */
class RingtonePlayer private constructor() {
    private var player: MediaPlayer? = null

    fun play(descriptor: AssetFileDescriptor) {
        // Any player still running is released first, so two ringtones never overlap.
        stop()
        player = MediaPlayer().apply {
            // The descriptor may be closed once setDataSource returns, which use does here.
            descriptor.use { setDataSource(it.fileDescriptor, it.startOffset, it.length) }
            isLooping = true
            prepare()
            start()
        }
    }

    fun stop() {
        player?.run {
            if (isPlaying) stop()
            release()
        }
        player = null
    }

    companion object {
        val instance by lazy { RingtonePlayer() }
    }
}
