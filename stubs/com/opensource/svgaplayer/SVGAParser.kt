/* Stand-in for SVGAPlayer's SVGAParser (not served here): downloads the .svga file off the main thread and hands it back on it. */
package com.opensource.svgaplayer

import android.os.Handler
import android.os.Looper
import java.net.URL

class SVGAParser {
    interface ParseCompletion {
        fun onComplete(videoItem: SVGAVideoEntity)

        fun onError()
    }

    private val main = Handler(Looper.getMainLooper())

    fun decodeFromURL(url: URL, callback: ParseCompletion?) {
        Thread({
            try {
                // Keeps the bytes; SVGAPlayer's parser decodes frames.
                val entity = SVGAVideoEntity(url.openStream().use { it.readBytes() })
                if (callback != null) main.post { callback.onComplete(entity) }
            } catch (e: Exception) {
                if (callback != null) main.post { callback.onError() }
            }
        }, "svga-parser").start()
    }

    companion object {
        private val shared = SVGAParser()

        fun shared(): SVGAParser = shared
    }
}
