/* Stand-in for Agora RTC's IVideoSource (not served here): a custom video source, started while in a channel. */
package io.agora.rtc.mediaio;

public interface IVideoSource {
    boolean onInitialize(IVideoFrameConsumer consumer);

    boolean onStart();

    void onStop();

    void onDispose();

    int getBufferType();
}
