/* Stand-in for JVerification's VerifyListener (not served here): the one-click sign-in result (6000 = token). */
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
