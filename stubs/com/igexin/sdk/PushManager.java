/* Stand-in for Getui's PushManager (not served here): a client id per install (SharedPreferences "getui"/"cid");
 * after initialize it polls the server stand-in ("stub/push/poll") every 2 s and hands each queued payload to the
 * app's GTIntentService subclass (the registered one, else the one the manifest declares). */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Process;

import com.igexin.base.util.RandomUtil;
import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONArray;
import org.json.JSONObject;

import relay.Relay;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private final ScheduledExecutorService thread = Relay.thread("getui-stand-in");
    private volatile Class<? extends GTIntentService> serviceClass;
    private volatile GTIntentService service;
    private ScheduledFuture<?> poll;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        Relay.init(context);
        if (poll == null) poll = Relay.every(thread, 2000, this::poll);
    }

    public <T extends GTIntentService> void registerPushIntentService(Context context, Class<T> userIntentService) {
        Relay.init(context);
        serviceClass = userIntentService;
        service = null;
    }

    /**
     * Here the id is random, made on first call and stored, so it is never null; the real SDK gets
     * its client id from Getui's servers.
     */
    public String getClientid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("getui", Context.MODE_PRIVATE);
        String cid = sp.getString("cid", null);
        if (cid == null) {
            cid = RandomUtil.getRandomHexStr(32);
            sp.edit().putString("cid", cid).apply();
        }
        return cid;
    }

    private void poll() {
        Context c = Relay.context();
        GTIntentService s = service(c);
        if (s == null) return;
        JSONArray messages;
        try {
            messages = Relay.call("stub/push/poll", "cid", getClientid(c)).getJSONArray("messages");
        } catch (Exception e) {
            return;
        }
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.optJSONObject(i);
            try {
                s.onReceiveMessageData(c, new GTTransmitMessage(m.getString("payloadId"),
                        m.getString("payload").getBytes(StandardCharsets.UTF_8)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** The app's receiver, made once and told the client id; null while the app has none. */
    private GTIntentService service(Context c) {
        if (service != null) return service;
        try {
            Class<?> cls = serviceClass;
            ServiceInfo[] declared = c.getPackageManager().getPackageInfo(c.getPackageName(), PackageManager.GET_SERVICES).services;
            for (int i = 0; cls == null && declared != null && i < declared.length; i++) {
                Class<?> k = Class.forName(declared[i].name);
                if (GTIntentService.class.isAssignableFrom(k)) cls = k;
            }
            if (cls == null) return null;
            // The receiver is constructed directly and called on the polling thread, not started
            // by Android as a service as in the SDK.
            service = (GTIntentService) cls.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
        service.attach(c);
        service.onReceiveServicePid(c, Process.myPid());
        service.onReceiveClientId(c, getClientid(c));
        service.onReceiveOnlineState(c, true);
        return service;
    }
}
