// Plain stand-in for ali-auth's LogoutCallback (com.ali.auth.third.login.callback).
package com.ali.auth.third.login.callback;

public interface LogoutCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
