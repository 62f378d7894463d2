/* Not a library: the HTTP relay that the service stand-ins in stubs/ (RongCloud IM, Agora RTM / RTC, Getui) share to
 * reach the other signed-in user through the server stand-in's "stub/..." paths (server/RelayRoutes). */
package relay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class Relay {

    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /** Timers of the stand-ins' views (daemon threads, so a run can end). */
    public static final ScheduledExecutorService IO = Executors.newScheduledThreadPool(2, r -> daemon(r, "sdk-stand-in"));
    private static volatile Context app;

    private Relay() {
    }

    public static void init(Context context) {
        app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context context() {
        return app;
    }

    /** The app's server: "app_settings"/"base_url", else the string resource server_base_url. */
    public static String baseUrl() {
        SharedPreferences sp = app.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        String url = sp.getString("base_url", "");
        if (url.isEmpty()) {
            url = app.getString(app.getResources().getIdentifier("server_base_url", "string", app.getPackageName()));
        }
        return url.endsWith("/") ? url : url + "/";
    }

    /** POSTs {k1: v1, ...} as JSON to baseUrl + path; returns "data" of a "200" answer, else throws. */
    public static JSONObject call(String path, Object... kv) throws IOException {
        try {
            JSONObject body = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) body.put((String) kv[i], kv[i + 1]);
            Request request = new Request.Builder().url(baseUrl() + path)
                    .post(RequestBody.create(body.toString(), JSON)).build();
            try (Response response = HTTP.newCall(request).execute()) {
                JSONObject answer = new JSONObject(response.body().string());
                if (!"200".equals(answer.optString("code"))) throw new Refused(answer.optString("code"), answer.optString("msg"));
                JSONObject data = answer.optJSONObject("data");
                return data == null ? new JSONObject() : data;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The server answered, with a code other than "200". */
    public static final class Refused extends IOException {
        public final String code;

        Refused(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A stand-in's own thread: its requests, polls and callbacks run one at a time, in order. */
    public static ScheduledExecutorService thread(String name) {
        return Executors.newSingleThreadScheduledExecutor(r -> daemon(r, name));
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    public static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Runs r now and then every ms milliseconds on the given thread until cancelled. */
    public static ScheduledFuture<?> every(ScheduledExecutorService on, long ms, Runnable r) {
        return on.scheduleWithFixedDelay(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }, 0, ms, TimeUnit.MILLISECONDS);
    }
}
