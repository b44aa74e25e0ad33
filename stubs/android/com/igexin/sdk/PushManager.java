// Plain stand-in for the Getui push SDK's PushManager (com.igexin.sdk): push is a vendor service
// that is not rebuilt, so starting it does nothing and no message ever arrives. Lets the app's
// code run.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends Service> userServiceClass) {
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> userIntentServiceClass) {
    }
}
