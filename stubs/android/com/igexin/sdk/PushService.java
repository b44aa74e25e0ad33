// Plain stand-in for the Getui push SDK's PushService (com.igexin.sdk): the push connection
// service, not rebuilt; it is never started and binds nothing. Lets the app's code run.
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
