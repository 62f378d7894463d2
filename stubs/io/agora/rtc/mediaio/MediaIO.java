/* Stand-in for Agora RTC's MediaIO (not served here): buffer types and pixel formats of custom video. */
package io.agora.rtc.mediaio;

public interface MediaIO {
    enum BufferType {
        BYTE_BUFFER, BYTE_ARRAY, TEXTURE;

        public int intValue() {
            return ordinal() + 1;
        }
    }

    enum PixelFormat {I420, NV21, RGBA, TEXTURE_2D, TEXTURE_OES}
}
