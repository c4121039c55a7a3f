// Stands in for Tencent's TLS account library; the app logs in with its own accounts, so the QQ/WX TLS login is absent.
package com.tencent.qcloud.tlslibrary.service;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

public class TLSService {

    private static final TLSService INSTANCE = new TLSService();
    private static int lastErrno;

    public static TLSService getInstance() {
        return INSTANCE;
    }

    public static void setLastErrno(int errno) {
        lastErrno = errno;
    }

    public void initQQLoginService(Activity activity, Button btn) {
        hide(btn);
    }

    public void initWXLoginService(Activity activity, Button btn) {
        hide(btn);
    }

    public void onActivityResultForQQLogin(int requestCode, int resultCode, Intent data) {
        setLastErrno(resultCode);
    }

    /** No TLS QQ/WX login here: its button is hidden. */
    private static void hide(Button btn) {
        if (btn != null) {
            btn.setVisibility(View.GONE);
        }
    }
}
