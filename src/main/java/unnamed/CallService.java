package unnamed;

import android.content.Intent;

import com.veltedex.yiqudao.app.App;
import com.veltedex.yiqudao.entity.UserEntity;

import io.agora.rtc.video.VideoEncoderConfiguration;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmStatusCode;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's Agora RTM session and its call invitations: login with the RTM token from sign-in, the
 * peers' online status, invitations sent and answered. An invitation that arrives opens the incoming
 * call screen, or is refused as busy while a call screen is open. Events reach the screens'
 * listeners off the main thread; the answers to requests come on the main thread.
 */
public class CallService implements RtmClientListener {
    private static final CallService INSTANCE = new CallService();

    /** The answer that tells the caller this user is on another call. */
    public final String busyResponse = "busy";
    /**
     * A non-empty list means a call screen is open, and incoming invitations are then refused as
     * busy.
     */
    final List<RtmEventListener> listeners = new CopyOnWriteArrayList<>();
    volatile boolean connected;
    private RtmClient client;
    /**
     * This is the ringing invitation. Accept, refuse and the caller's cancel all clear it, so this
     * service answers each invitation at most once.
     */
    private volatile RemoteInvitation remoteInvitation;

    /**
     * This becomes the call manager's event listener when the client is created. It passes SDK
     * events to the screens on the SDK's thread.
     */
    private final RtmEventListener dispatcher = new RtmEventListener() {
        @Override
        public void onLocalInvitationAccepted(LocalInvitation localInvitation, String response) {
            for (RtmEventListener l : listeners) l.onLocalInvitationAccepted(localInvitation, response);
        }

        @Override
        public void onLocalInvitationRefused(LocalInvitation localInvitation, String response) {
            for (RtmEventListener l : listeners) l.onLocalInvitationRefused(localInvitation, response);
        }

        @Override
        public void onRemoteInvitationReceived(RemoteInvitation invitation) {
            if (!listeners.isEmpty()) {
                // The busy response is set before refusing, so the caller's refused event carries
                // it.
                invitation.setResponse(busyResponse);
                getCallManager().refuseRemoteInvitation(invitation, null);
                return;
            }
            // The invitation is stored before the screen opens, so that screen's accept or refuse
            // can find it.
            remoteInvitation = invitation;
            Router.getInstance().build("/home/call/incoming")
                    .withString("caller_id", invitation.getCallerId())
                    .withString("talk_id", invitation.getChannelId())
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .navigation();
        }

        @Override
        public void onRemoteInvitationCanceled(RemoteInvitation invitation) {
            remoteInvitation = null;
            for (RtmEventListener l : listeners) l.onRemoteInvitationCanceled(invitation);
        }
    };

    private CallService() {
    }

    public static CallService getInstance() {
        return INSTANCE;
    }

    /**
     * Logs in (again) as the signed-in user; nothing happens without a user and RTM token.
     */
    public void login() {
        UserEntity.DataBean.UserInfoBean user = UserManager.Companion.getInstance().getUserInfo();
        String token = UserManager.Companion.getInstance().getAgoraRtmToken();
        // With no user or an empty token, this returns without creating the client.
        if (user == null || token.isEmpty()) {
            return;
        }
        // The login result is not observed. Changes in connection state arrive through
        // onConnectionStateChanged.
        getClient().login(token, user.getUserId(), null);
    }

    public void logout(ResultCallback<Void> callback) {
        if (client != null) {
            // Without a client the callback is never called.
            client.logout(onMain(callback));
        }
    }

    public void addCallEventListener(RtmEventListener listener) {
        listeners.add(listener);
    }

    public void removeCallEventListener(RtmEventListener listener) {
        listeners.remove(listener);
    }

    public void queryPeerOnlineStatus(String userId, ResultCallback<Map<String, Boolean>> callback) {
        getClient().queryPeersOnlineStatus(Collections.singleton(userId), onMain(callback));
    }

    /**
     * An invitation to the callee to join the channel (the call's id).
     */
    public LocalInvitation createInvitation(String calleeId, String channelId) {
        LocalInvitation invitation = getCallManager().createLocalInvitation(calleeId);
        invitation.setChannelId(channelId);
        return invitation;
    }

    public void sendInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        getCallManager().sendLocalInvitation(invitation, onMain(callback));
    }

    public void cancelInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        getCallManager().cancelLocalInvitation(invitation, onMain(callback));
    }

    /**
     * Accepts the invitation that is ringing; the response hands the caller the channel token.
     */
    public void acceptInvitation(String token, ResultCallback<Void> callback) {
        RemoteInvitation invitation = remoteInvitation;
        if (invitation == null) {
            // This failure is answered on the calling thread and is not posted to main.
            callback.onFailure(new ErrorInfo(1, "没有待接听的通话"));
            return;
        }
        // The invitation is cleared before the SDK call, so a second accept or refuse finds
        // nothing.
        remoteInvitation = null;
        invitation.setResponse(token);
        getCallManager().acceptRemoteInvitation(invitation, onMain(callback));
    }

    /**
     * Refuses the invitation that is ringing; false (and no callback) when there is none.
     */
    public boolean refuseInvitation(ResultCallback<Void> callback) {
        RemoteInvitation invitation = remoteInvitation;
        if (invitation == null || client == null) {
            return false;
        }
        remoteInvitation = null;
        getCallManager().refuseRemoteInvitation(invitation, onMain(callback));
        return true;
    }

    /**
     * The video the calls send: 640x360 at 15 frames per second, portrait.
     */
    public VideoEncoderConfiguration buildEncoderConfig() {
        return new VideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x360,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, VideoEncoderConfiguration.STANDARD_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT);
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        // Every state other than connected counts as not connected, reconnecting included.
        connected = state == RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED;
    }

    @Override
    public void onTokenExpired() {
        // Logs in again with whatever RTM token UserManager holds at that moment.
        login();
    }

    /**
     * The SDK answers on its own thread; the screens get their answers on the main thread.
     */
    private static <T> ResultCallback<T> onMain(ResultCallback<T> callback) {
        // A null callback stays null, so the SDK gets no callback at all.
        if (callback == null) {
            return null;
        }
        return new ResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                MainThreadExecutor.post(() -> callback.onSuccess(result));
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                MainThreadExecutor.post(() -> callback.onFailure(errorInfo));
            }
        };
    }

    /**
     * This is synchronized so that concurrent first calls create only one client. The dispatcher
     * is attached before the client is returned.
     */
    private synchronized RtmClient getClient() {
        if (client == null) {
            try {
                client = RtmClient.createInstance(App.getContext(), "YOUR_AGORA_APP_ID", this);
            } catch (Exception e) {
                // A creation failure is rethrown unchecked, so any method that reaches getClient()
                // can throw it.
                throw new IllegalStateException(e);
            }
            client.getRtmCallManager().setEventListener(dispatcher);
        }
        return client;
    }

    private RtmCallManager getCallManager() {
        return getClient().getRtmCallManager();
    }
}
