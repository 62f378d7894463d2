/* Stand-in for the WeChat Open SDK's IWXAPI (not served here): WeChat sign-in for the open id configured in
 * SharedPreferences "app_settings"/"wechat_openid" (none: WeChat is not installed). An auth request is answered on
 * the main thread with the code "wx:<openid>", which the server stand-in's open-id login accepts. */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class IWXAPI {

    /** WeChat's answer to an auth request: errCode 0 and the sign-in code. */
    public interface AuthListener {
        void onResp(int errCode, String code);
    }

    private final Context context;

    private IWXAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI(context);
    }

    public boolean isWXAppInstalled() {
        // Reads a stored open id; the WeChat SDK checks whether WeChat is installed.
        return !openId().isEmpty();
    }

    /** Asks WeChat for a sign-in code; false when WeChat is not installed. */
    public boolean sendAuthReq(String scope, AuthListener listener) {
        String openId = openId();
        if (openId.isEmpty()) return false;
        new Handler(Looper.getMainLooper()).post(() -> listener.onResp(0, "wx:" + openId));
        return true;
    }

    private String openId() {
        return context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getString("wechat_openid", "");
    }
}
