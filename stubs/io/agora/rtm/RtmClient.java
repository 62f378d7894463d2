/* Stand-in for Agora RTM's RtmClient (not served here): login marks the user online on the server stand-in
 * ("stub/rtm/..."), which queues call invitations per user; the client polls them every second. Callbacks run on
 * the client's own thread, as the real SDK's do. */
package io.agora.rtm;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONArray;
import org.json.JSONObject;

import relay.Relay;

public class RtmClient {
    private final ScheduledExecutorService thread = Relay.thread("rtm-stand-in");
    private final RtmClientListener listener;
    private final RtmCallManager callManager = new RtmCallManager(this);
    volatile String userId;
    private ScheduledFuture<?> poll;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    /**
     * appId is ignored here, so clients created with different values still see each other's
     * invitations.
     */
    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        Relay.init(context);
        return new RtmClient(listener);
    }

    public RtmCallManager getRtmCallManager() {
        return callManager;
    }

    /**
     * Only CONNECTED or DISCONNECTED is reported here; the SDK reports CONNECTING first, when
     * login starts.
     */
    public void login(String token, String userId, ResultCallback<Void> callback) {
        thread.execute(() -> {
            try {
                Relay.call("stub/rtm/login", "userId", userId, "token", token);
            } catch (Exception e) {
                if (listener != null) listener.onConnectionStateChanged(RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED,
                        RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN_FAILURE);
                if (callback != null) callback.onFailure(new ErrorInfo(1, String.valueOf(e.getMessage())));
                return;
            }
            this.userId = userId;
            if (poll != null) poll.cancel(false);
            poll = Relay.every(thread, 1000, this::poll);
            if (listener != null) listener.onConnectionStateChanged(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED,
                    RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN_SUCCESS);
            if (callback != null) callback.onSuccess(null);
        });
    }

    public void logout(ResultCallback<Void> callback) {
        request(callback, () -> {
            if (poll != null) poll.cancel(false);
            Relay.call("stub/rtm/logout", "userId", userId);
            userId = null;
            if (listener != null) listener.onConnectionStateChanged(RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED,
                    RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGOUT);
            return null;
        });
    }

    public void queryPeersOnlineStatus(Set<String> peerIds, ResultCallback<Map<String, Boolean>> callback) {
        request(callback, () -> {
            JSONObject online = Relay.call("stub/rtm/query", "userId", userId, "peers", new JSONArray(peerIds));
            Map<String, Boolean> out = new HashMap<>();
            for (String id : peerIds) out.put(id, online.optBoolean(id));
            return out;
        });
    }

    public void release() {
        if (poll != null) poll.cancel(false);
        thread.shutdown();
    }

    /** Runs an RTM call on the client's thread; error 102 when not logged in. */
    <T> void request(ResultCallback<T> callback, Callable<T> work) {
        thread.execute(() -> {
            if (userId == null) {
                if (callback != null) callback.onFailure(new ErrorInfo(102, "not logged in"));
                return;
            }
            T result;
            try {
                result = work.call();
            } catch (Exception e) {
                if (callback != null) callback.onFailure(new ErrorInfo(1, String.valueOf(e.getMessage())));
                return;
            }
            if (callback != null) callback.onSuccess(result);
        });
    }

    /**
     * A failing poll changes no state here: the listener keeps seeing CONNECTED, where the SDK
     * would report RECONNECTING. onTokenExpired is never called.
     */
    private void poll() {
        try {
            JSONArray events = Relay.call("stub/rtm/poll", "userId", userId).getJSONArray("events");
            for (int i = 0; i < events.length(); i++) callManager.dispatch(events.getJSONObject(i));
        } catch (Exception e) {
            // the server stand-in is unreachable: try again on the next round
        }
    }
}
