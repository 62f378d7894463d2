/* Stand-in for Agora RTC's IVideoSink (not served here): a renderer of a user's video (nothing is decoded here). */
package io.agora.rtc.mediaio;

/**
 * Empty in this stub; the real interface declares renderer callbacks.
 */
public interface IVideoSink {
}
