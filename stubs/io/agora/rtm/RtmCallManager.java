/* Stand-in for Agora RTM's RtmCallManager (not served here): call invitations between two logged-in users,
 * relayed by the server stand-in ("stub/rtm/invite|cancel|accept|refuse"); events come from RtmClient's poll. */
package io.agora.rtm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import relay.Relay;

public class RtmCallManager {
    private final RtmClient client;
    private final Map<String, LocalInvitation> sent = new ConcurrentHashMap<>();
    private final Map<String, RemoteInvitation> received = new ConcurrentHashMap<>();
    private volatile RtmCallEventListener listener;

    RtmCallManager(RtmClient client) {
        this.client = client;
    }

    public void setEventListener(RtmCallEventListener listener) {
        this.listener = listener;
    }

    public LocalInvitation createLocalInvitation(String calleeId) {
        return new LocalInvitation(calleeId);
    }

    /**
     * Peer events for this invitation reach the listener only through RtmClient's one-second poll.
     * They can come up to a second late, where the SDK pushes them.
     */
    public void sendLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        client.request(callback, () -> {
            invitation.id = Relay.call("stub/rtm/invite", "userId", client.userId, "calleeId", invitation.calleeId,
                    "channelId", invitation.channelId, "content", invitation.content).getString("id");
            sent.put(invitation.id, invitation);
            return null;
        });
    }

    public void cancelLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        client.request(callback, () -> {
            Relay.call("stub/rtm/cancel", "userId", client.userId, "id", invitation.id);
            sent.remove(invitation.id);
            if (listener != null) listener.onLocalInvitationCanceled(invitation);
            return null;
        });
    }

    public void acceptRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        client.request(callback, () -> {
            Relay.call("stub/rtm/accept", "userId", client.userId, "id", invitation.id, "response", invitation.response);
            received.remove(invitation.id);
            if (listener != null) listener.onRemoteInvitationAccepted(invitation);
            return null;
        });
    }

    public void refuseRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        client.request(callback, () -> {
            Relay.call("stub/rtm/refuse", "userId", client.userId, "id", invitation.id, "response", invitation.response);
            received.remove(invitation.id);
            if (listener != null) listener.onRemoteInvitationRefused(invitation);
            return null;
        });
    }

    /** One queued event {event, id, ...} from the server stand-in. */
    void dispatch(JSONObject e) throws Exception {
        RtmCallEventListener l = listener;
        String id = e.getString("id");
        LocalInvitation local = sent.get(id);
        // Unknown event names are dropped. No case here raises onRemoteInvitationFailure.
        switch (e.getString("event")) {
            case "invite":
                RemoteInvitation remote = new RemoteInvitation(id, e.getString("from"), e.optString("channelId", null),
                        e.optString("content", null));
                received.put(id, remote);
                if (l != null) l.onRemoteInvitationReceived(remote);
                break;
            case "received":
                if (l != null && local != null) l.onLocalInvitationReceivedByPeer(local);
                break;
            case "accepted":
            case "refused":
                if (local == null) break;
                sent.remove(id);
                local.response = e.optString("response", null);
                if (l == null) break;
                if (e.getString("event").equals("accepted")) l.onLocalInvitationAccepted(local, local.response);
                else l.onLocalInvitationRefused(local, local.response);
                break;
            case "canceled":
                RemoteInvitation canceled = received.remove(id);
                if (l != null && canceled != null) l.onRemoteInvitationCanceled(canceled);
                break;
            case "failure":
                sent.remove(id);
                if (l != null && local != null) l.onLocalInvitationFailure(local, e.getInt("code"));
                break;
        }
    }
}
