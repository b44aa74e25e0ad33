// Plain stand-in for the Umeng share SDK's UMShareAPI (com.umeng.socialize): WeChat sign-in is a
// sign-in service that is not rebuilt. A sign-in signs in the test account that
// UMShareAPI.signInAccount names, or fails with UMShareAPI.signInError when a test sets it.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    /** Setting: the account a sign-in signs in. */
    public static String signInAccount = "tester";
    /** Setting: when not null, a sign-in fails with it. */
    public static Throwable signInError;

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Signs in the test account; its data holds uid, openid, name and iconurl. */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        if (signInError != null) {
            listener.onError(platform, UMAuthListener.ACTION_AUTHORIZE, signInError);
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("uid", "uid-" + signInAccount);
        data.put("openid", "openid-" + signInAccount);
        data.put("name", signInAccount);
        data.put("iconurl", "");
        listener.onComplete(platform, UMAuthListener.ACTION_AUTHORIZE, data);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onComplete(platform, UMAuthListener.ACTION_DELETE, new HashMap<String, String>());
    }
}
