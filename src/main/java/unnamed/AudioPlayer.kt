package unnamed

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri

/**
 * Plays one voice (a local file or a URL) at a time; starting another stops the one playing. The
 * listener hears onStart when the sound begins, onComplete at its end and onStop when it is cut off.
 */
class AudioPlayer private constructor() {
    private var player: MediaPlayer? = null
    private var playing: Uri? = null
    private var listener: TransferListener? = null

    fun startPlay(context: Context?, uri: Uri, listener: TransferListener) {
        // The previous sound is released first, and its listener (still the old one) hears onStop
        // before the new listener is stored.
        stopPlay()
        playing = uri
        this.listener = listener
        player = MediaPlayer().apply {
            setDataSource(context!!, uri)
            setOnPreparedListener {
                it.start()
                listener.onStart(uri)
            }
            setOnCompletionListener {
                release()
                // Clearing player makes a later stopPlay return early, so onStop never follows
                // onComplete.
                player = null
                listener.onComplete(uri)
            }
            setOnErrorListener { _, _, _ ->
                stopPlay()
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener; the listener hears onStop.
                true
            }
            prepareAsync()
        }
    }

    fun stopPlay() {
        val current = player ?: return
        player = null
        current.release()
        listener?.onStop(playing)
    }

    companion object {
        private val instance = AudioPlayer()

        @JvmStatic
        fun getInstance(): AudioPlayer = instance
    }
}
