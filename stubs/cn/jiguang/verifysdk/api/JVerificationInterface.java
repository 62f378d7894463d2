/* Stand-in for JVerification's JVerificationInterface (not served here): one-click sign-in for the phone number
 * configured in SharedPreferences "app_settings"/"jverify_phone" (none: not available). loginAuth answers on the
 * main thread with code 6000 and the token "jv:<phone>", which the server stand-in's token login accepts. */
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JVerificationInterface {
    private static JVerifyUIConfig uiConfig;

    public static void init(Context context) {
    }

    public static boolean checkVerifyEnable(Context context) {
        return !phone(context).isEmpty();
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        uiConfig = config;
    }

    /**
     * No authorization page is shown here and the stored config is never applied, unlike
     * JVerification's loginAuth.
     */
    public static void loginAuth(Context context, VerifyListener listener) {
        String phone = phone(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (phone.isEmpty()) listener.onResult(6001, "当前网络环境不支持认证", "");
            else listener.onResult(6000, "jv:" + phone, "CM");
        });
    }

    private static String phone(Context context) {
        return context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getString("jverify_phone", "");
    }
}
