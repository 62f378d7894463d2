/* Stand-in for Agora RTC's RtcEngine (not served here; the served io.agora.rtc:full-sdk is Android native code that
 * can't run on the JVM). No audio or video: joinChannel registers the user in the channel on the server stand-in
 * ("stub/rtc/join|poll|leave") and fires onJoinChannelSuccess; a poll every second turns the other users' arrivals
 * and departures into onUserJoined / remote video decoding / first frame and onUserOffline; onRtcStats every 2 s.
 * Events run on the engine's own thread, as the real engine's do. */
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.IVideoSink;
import io.agora.rtc.mediaio.IVideoSource;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

import relay.Relay;

public class RtcEngine {
    private static RtcEngine instance;
    private final ScheduledExecutorService thread = Relay.thread("rtc-stand-in");
    private final Map<Integer, IVideoSink> renderers = new ConcurrentHashMap<>();
    private final Set<Integer> remotes = new HashSet<>();
    /** Frames of a custom source go nowhere: nothing is sent. */
    private final IVideoFrameConsumer consumer = new IVideoFrameConsumer() {
        @Override
        public void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp) {
        }

        @Override
        public void consumeTextureFrame(int textureId, int format, int width, int height, int rotation, long timestamp, float[] matrix) {
        }
    };
    private volatile IRtcEngineEventHandler handler;
    private volatile IVideoSource source;
    private String channel;
    private int uid;
    private long joinedAt;
    private ScheduledFuture<?> poll;
    private int rounds;
    VideoEncoderConfiguration encoderConfiguration;
    BeautyOptions beautyOptions;
    VideoCanvas localCanvas;
    boolean videoEnabled, localVideoEnabled = true, localVideoMuted, previewing;

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        Relay.init(context);
        if (instance == null) instance = new RtcEngine();
        instance.handler = handler;
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) instance.leaveChannel();
        instance = null;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * The profile is ignored and 0 is returned, whereas the real engine sets the channel profile.
     * setClientRole and enableDualStreamMode below likewise only return 0.
     */
    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setClientRole(int role) {
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        encoderConfiguration = config;
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        beautyOptions = enabled ? options : null;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public int startPreview() {
        previewing = true;
        return 0;
    }

    public int stopPreview() {
        previewing = false;
        return 0;
    }

    /**
     * Does nothing here, whereas the real engine switches between the front and back camera.
     */
    public int switchCamera() {
        return 0;
    }

    public boolean setVideoSource(IVideoSource source) {
        this.source = source;
        return true;
    }

    /**
     * The sink is only kept here and gets no frames, whereas the real engine renders that user's
     * video into it.
     */
    public int setRemoteVideoRenderer(int uid, IVideoSink render) {
        if (render == null) renderers.remove(uid);
        else renderers.put(uid, render);
        return 0;
    }

    /** 0, or -2 without a channel name, -17 while already in a channel. uid 0 picks one. */
    public synchronized int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) return -2;
        if (channel != null) return -17;
        String ch = channelName;
        int uid = optionalUid != 0 ? optionalUid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        channel = ch;
        this.uid = uid;
        thread.execute(() -> {
            try {
                Relay.call("stub/rtc/join", "channel", ch, "uid", uid, "token", token);
            } catch (Exception e) {
                synchronized (this) {
                    channel = null;
                }
                fire(h -> h.onError(2));
                return;
            }
            joinedAt = System.currentTimeMillis();
            rounds = 0;
            if (source != null && source.onInitialize(consumer)) source.onStart();
            // elapsed is always 0 here, whereas the real engine passes the milliseconds from the
            // joinChannel call to this event.
            fire(h -> h.onJoinChannelSuccess(ch, uid, 0));
            poll = Relay.every(thread, 1000, () -> round(ch, uid));
        });
        return 0;
    }

    public synchronized int leaveChannel() {
        if (channel == null) return 0;
        String ch = channel;
        int me = uid;
        channel = null;
        thread.execute(() -> {
            if (poll != null) poll.cancel(false);
            IRtcEngineEventHandler.RtcStats stats = stats();
            try {
                Relay.call("stub/rtc/leave", "channel", ch, "uid", me);
            } catch (Exception e) {
                // the server stand-in drops a user it stops hearing from
            }
            remotes.clear();
            if (source != null) {
                source.onStop();
                source.onDispose();
            }
            fire(h -> h.onLeaveChannel(stats));
        });
        return 0;
    }

    /** One poll: who else is in the channel now; "quit" names those who left by leaveChannel. */
    private void round(String ch, int uid) {
        JSONObject now;
        try {
            now = Relay.call("stub/rtc/poll", "channel", ch, "uid", uid);
        } catch (Exception e) {
            return;
        }
        JSONArray uids = now.optJSONArray("uids"), quit = now.optJSONArray("quit");
        Set<Integer> present = new HashSet<>(), left = new HashSet<>();
        for (int i = 0; uids != null && i < uids.length(); i++) present.add(uids.optInt(i));
        for (int i = 0; quit != null && i < quit.length(); i++) left.add(quit.optInt(i));
        int elapsed = (int) (System.currentTimeMillis() - joinedAt);
        for (int other : present) {
            if (remotes.add(other)) {
                fire(h -> h.onUserJoined(other, elapsed));
                fire(h -> h.onRemoteVideoStateChanged(other, 2, 6, elapsed));
                // The size is fixed at 640 by 360 here, whereas the real engine reports the size
                // of the first decoded frame.
                fire(h -> h.onFirstRemoteVideoFrame(other, 640, 360, elapsed));
            }
        }
        for (Integer gone : new HashSet<>(remotes)) {
            if (present.contains(gone)) continue;
            remotes.remove(gone);
            fire(h -> h.onRemoteVideoStateChanged(gone, 0, 7, elapsed));
            fire(h -> h.onUserOffline(gone, left.contains(gone) ? 0 : 1));
        }
        if (++rounds % 2 == 0) {
            IRtcEngineEventHandler.RtcStats stats = stats();
            fire(h -> h.onRtcStats(stats));
        }
    }

    private IRtcEngineEventHandler.RtcStats stats() {
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((System.currentTimeMillis() - joinedAt) / 1000);
        stats.users = remotes.size() + 1;
        return stats;
    }

    private void fire(Consumer<IRtcEngineEventHandler> event) {
        IRtcEngineEventHandler h = handler;
        if (h == null) return;
        try {
            event.accept(h);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
