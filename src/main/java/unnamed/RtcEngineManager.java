/*
 * Keeps one shared Agora RtcEngine and passes its event callbacks on to any number of registered
 * handlers. getEngine creates the engine lazily on first use, with dispatcher as its only handler.
 * dispatcher forwards six events to every entry in handlers: join, leave, remote video state,
 * stats, token expiry and user offline. addEventHandler both registers a handler and configures
 * the engine for a live-broadcast video call in the broadcaster role, so calling it is what
 * readies the engine for a call.
 */
package unnamed;

import com.veltedex.yiqudao.app.App;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 声网操作管理类
 */
public class RtcEngineManager {
    public RtcEngine engine;
    /**
     * A copy-on-write list lets handlers be added or removed, even from inside a callback, while
     * dispatcher is iterating, without a ConcurrentModificationException.
     */
    public List<IRtcEngineEventHandler> handlers = new CopyOnWriteArrayList<>();
    /**
     * Events other than the six overridden here are not forwarded to handlers.
     */
    public IRtcEngineEventHandler dispatcher = new IRtcEngineEventHandler() {

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);

            for (IRtcEngineEventHandler handler : handlers) {
                handler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);

            for (IRtcEngineEventHandler handler : handlers) {
                handler.onLeaveChannel(stats);
            }
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed);

            for (IRtcEngineEventHandler handler : handlers) {
                handler.onRemoteVideoStateChanged(uid, state, reason, elapsed);
            }
        }

        @Override
        public void onRtcStats(RtcStats stats) {
            super.onRtcStats(stats);

            for (IRtcEngineEventHandler handler : handlers) {
                handler.onRtcStats(stats);
            }
        }

        @Override
        public void onTokenPrivilegeWillExpire(String token) {
            super.onTokenPrivilegeWillExpire(token);

            for (IRtcEngineEventHandler handler : handlers) {
                handler.onTokenPrivilegeWillExpire(token);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);

            for (IRtcEngineEventHandler handler : handlers) {
                handler.onUserOffline(uid, reason);
            }
        }
    };

    public static class InstanceHolder {
        public static final RtcEngineManager INSTANCE = new RtcEngineManager();

        public static RtcEngineManager get() {
            return INSTANCE;
        }
    }

    private RtcEngineManager() {
    }

    public static RtcEngineManager getInstance() {
        return InstanceHolder.get();
    }

    /**
     * If creation fails, the exception is caught and logged and engine is set to null, so callers
     * get null rather than an exception.
     */
    public final RtcEngine initEngine() {
        try {
            engine = RtcEngine.create(App.Companion.getContext(), "YOUR_AGORA_APP_ID", dispatcher);
        } catch (Exception e) {
            e.printStackTrace();
            engine = null;
        }
        return engine;
    }

    public RtcEngine getEngine() {
        // Each call retries creation while engine is still null, for example after a failed
        // initEngine.
        return engine == null ? engine = initEngine() : engine;
    }

    public void removeEventHandler(IRtcEngineEventHandler eventHandler){
        handlers.remove(eventHandler);
    }

    /**
     * Returns false without storing the handler when no engine can be created. Each successful
     * call reapplies the same profile, video, dual-stream, encoder and role settings, so adding
     * several handlers repeats the configuration.
     */
    public boolean addEventHandler(IRtcEngineEventHandler handler) {
       if(getEngine() != null){
           handlers.add(handler);

           getEngine().setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
           getEngine().enableVideo();

           getEngine().enableDualStreamMode(true);
           getEngine().setVideoEncoderConfiguration(CallService.getInstance().buildEncoderConfig());

           // 设置用户角色为活跃用户
           getEngine().setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
           return true;
       }
        return false;
    }

    /**
     * Turns local capture on or off and mutes the outgoing stream to match, so false both stops
     * capture and stops publishing. Without an engine, this does nothing.
     */
    public void setLocalVideoEnabled(boolean enabled) {
        if (getEngine() == null) return;
        getEngine().enableLocalVideo(enabled);
        getEngine().muteLocalVideoStream(!enabled);
    }
}
