// Plain stand-in for the Umeng share SDK's WXCallbackActivity (com.umeng.socialize.weixin.view):
// the screen WeChat calls back into. WeChat is not here, so it has nothing to hand on and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
