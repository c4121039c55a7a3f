/*
 * Reads the saved token, userid and imtoken through ShareUtils, and a missing token or userid goes
 * straight to LoginActivity. Otherwise it stores the userid in the IM UserInfo singleton before
 * the IM login. The login callback then opens MainActivity on success, or LoginActivity with a
 * toast on failure.
 */
package com.tencent.qcloud.timchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.timchat.model.UserInfo;
import com.zenmeza.qcst.Utils.DialogUIUtils;
import com.zenmeza.qcst.Utils.ShareUtils;
import com.zenmeza.qcst.activity.LoginActivity;
import com.zenmeza.qcst.activity.MainActivity;

/**
 * Launcher: with a saved login it signs in to IM and opens the home screen, otherwise the login screen.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareUtils share = ShareUtils.getInstance(this);
        String userid = share.getString("userid");
        if (TextUtils.isEmpty(share.getString("token")) || TextUtils.isEmpty(userid)) {
            open(LoginActivity.class);
            return;
        }
        UserInfo.getInstance().setId(userid);
        LoginBusiness.loginIm(userid, share.getString("imtoken"), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                DialogUIUtils.showToastCenter("登录失败：" + desc);
                open(LoginActivity.class);
            }

            @Override
            public void onSuccess() {
                open(MainActivity.class);
            }
        });
    }

    /**
     * Finishes after starting the target, so going back from the next screen does not return to
     * this launcher.
     */
    private void open(Class<?> cls) {
        startActivity(new Intent(this, cls));
        finish();
    }
}
