// Plain stand-in for Alibaba Baichuan's AlibcLogin (com.alibaba.baichuan.android.trade.adapter.login):
// Taobao sign-in is a sign-in service that is not rebuilt. showLogin signs in the test account that
// AlibcLogin.signInAccount names, or fails with AlibcLogin.signInError when a test sets it.
package com.alibaba.baichuan.android.trade.adapter.login;

import android.app.Activity;

import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.callback.LogoutCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;

public class AlibcLogin {
    /** Setting: the account a sign-in signs in. */
    public static String signInAccount = "tester";
    /** Setting: when not null, a sign-in fails with this message. */
    public static String signInError;

    private static final AlibcLogin INSTANCE = new AlibcLogin();
    private Session session = new Session();

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public void showLogin(Activity activity, AlibcLoginCallback callback) {
        if (signInError != null) {
            callback.onFailure(-1, signInError);
            return;
        }
        Session signedIn = new Session();
        signedIn.nick = signInAccount;
        signedIn.openId = "openid-" + signInAccount;
        signedIn.userid = "uid-" + signInAccount;
        signedIn.topAccessToken = "token-" + signInAccount;
        session = signedIn;
        callback.onSuccess();
    }

    public void logout(Activity activity, LogoutCallback callback) {
        session = new Session();
        callback.onSuccess();
    }

    public Session getSession() {
        return session;
    }
}
