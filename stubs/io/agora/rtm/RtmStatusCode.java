/* Stand-in for Agora RTM's RtmStatusCode (not served here): the connection states and change reasons. */
package io.agora.rtm;

public class RtmStatusCode {
    public interface ConnectionState {
        int CONNECTION_STATE_DISCONNECTED = 1;
        int CONNECTION_STATE_CONNECTED = 3;
    }

    public interface ConnectionChangeReason {
        int CONNECTION_CHANGE_REASON_LOGIN_SUCCESS = 2;
        int CONNECTION_CHANGE_REASON_LOGIN_FAILURE = 3;
        int CONNECTION_CHANGE_REASON_LOGOUT = 8;
    }
}
