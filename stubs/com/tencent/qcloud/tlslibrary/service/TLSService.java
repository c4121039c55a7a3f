// Stands in for Tencent's TLS account library; the app logs in with its own accounts, so the QQ/WX TLS login is absent.
package com.tencent.qcloud.tlslibrary.service;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

public class TLSService {

    private static final TLSService INSTANCE = new TLSService();

    public static TLSService getInstance() {
        return INSTANCE;
    }

    /** No TLS login runs here, so there is no error number to keep. */
    public static void setLastErrno(int errno) {
    }

    public void initQQLoginService(Activity activity, Button btn) {
        hide(btn);
    }

    public void initWXLoginService(Activity activity, Button btn) {
        hide(btn);
    }

    /** No QQ login screen is started here, so no result comes back to it. */
    public void onActivityResultForQQLogin(int requestCode, int resultCode, Intent data) {
    }

    /** No TLS QQ/WX login here: its button is hidden. */
    private static void hide(Button btn) {
        if (btn != null) {
            btn.setVisibility(View.GONE);
        }
    }
}
