package unnamed

import android.content.Context

/**
 * Readies each picked video of the upload screen, which then sends the results with AvatarUploader:
 * the clip goes through VideoCompressor, and the callback gets the path of the file to send.
 */
class VideoUploader private constructor() {
    interface Callback : VideoCompressor.CompressCallback

    /**
     * Only forwards to VideoCompressor; nothing is sent from here, and onSuccess gets the path of
     * the cached output.
     */
    fun upload(context: Context, path: String, callback: Callback) = VideoCompressor.getInstance().compress(context, path, callback)

    companion object {
        private val instance = VideoUploader()

        @JvmStatic
        fun getInstance(): VideoUploader = instance
    }
}
