// Plain stand-in for ali-auth's CallbackContext (com.ali.auth.third.ui.context): the sign-in
// stand-in (AlibcLogin) answers at once and opens no screen, so no result is waited for here.
package com.ali.auth.third.ui.context;

import android.app.Activity;
import android.content.Intent;

public class CallbackContext {
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
