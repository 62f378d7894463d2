/* Stand-in for Agora RTM's RtmClientListener (not served here): connection events of the RTM client. */
package io.agora.rtm;

/**
 * Only two events here; the real listener declares more, such as peer messages.
 */
public interface RtmClientListener {
    void onConnectionStateChanged(int state, int reason);

    void onTokenExpired();
}
