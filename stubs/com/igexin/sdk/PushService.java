/* Stand-in for Getui's PushService (not served here): the push SDK's service, which apps subclass and declare; the
 * stand-in's work runs in PushManager. */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
