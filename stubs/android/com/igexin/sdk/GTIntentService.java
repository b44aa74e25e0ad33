// Plain stand-in for the Getui push SDK's GTIntentService (com.igexin.sdk): the base of the app's
// service that receives pushes. Push is not rebuilt, so nothing is ever delivered to it. Lets the
// app's code run.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GTIntentService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
