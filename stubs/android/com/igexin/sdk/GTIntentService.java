// Plain stand-in for the Getui push SDK's GTIntentService (com.igexin.sdk): the base of the app's
// service that receives pushes. Push is not rebuilt, so nothing is ever delivered to it unless a
// run hands the service a message through onReceiveMessageData, as the SDK would. Lets the app's
// code run.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import com.igexin.sdk.message.GTTransmitMessage;

public class GTIntentService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The SDK hands a pushed (transmitted) message to the app's service here. */
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
    }
}
