package unnamed

import io.agora.rtc.mediaio.IVideoFrameConsumer
import io.agora.rtc.mediaio.IVideoSource
import io.agora.rtc.mediaio.MediaIO

/**
 * The call's custom video source: the engine hands it the consumer that takes the camera's frames
 * (byte arrays) while the user is in a channel.
 */
class LocalVideoSource : IVideoSource {
    /**
     * Set only between onInitialize and onDispose; null means there is no consumer to take frames.
     */
    private var consumer: IVideoFrameConsumer? = null

    override fun onInitialize(consumer: IVideoFrameConsumer): Boolean {
        this.consumer = consumer
        return true
    }

    override fun onStart(): Boolean {
        return true
    }

    override fun onStop() {
    }

    override fun onDispose() {
        consumer = null
    }

    /**
     * Frames given to the consumer have to be byte arrays to match this buffer type.
     */
    override fun getBufferType(): Int = MediaIO.BufferType.BYTE_ARRAY.intValue()
}
