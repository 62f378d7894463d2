/* Stand-in for Agora RTC's AgoraTextureView (not served here): a TextureView renderer; no video reaches it here. */
package io.agora.rtc.mediaio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AgoraTextureView extends TextureView implements IVideoSink {
    private MediaIO.BufferType bufferType = MediaIO.BufferType.BYTE_BUFFER;
    private MediaIO.PixelFormat pixelFormat = MediaIO.PixelFormat.I420;

    public AgoraTextureView(Context context) {
        super(context);
    }

    public AgoraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBufferType(MediaIO.BufferType bufferType) {
        this.bufferType = bufferType;
    }

    public void setPixelFormat(MediaIO.PixelFormat pixelFormat) {
        this.pixelFormat = pixelFormat;
    }
}
