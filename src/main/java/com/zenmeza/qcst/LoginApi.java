/*
 * Wraps one ShareSDK platform login. setPlatform and setOnLoginListener must both be called before
 * login, which registers a listener and then requests the platform's user profile. On completion
 * the profile keys are chosen by platform name and copied into a map under common names. Errors
 * and cancellation both reach the listener's onError.
 */
package com.zenmeza.qcst;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

/**
 * 第三方登录：取平台的用户信息，换成 BindPhoneActivity 读的键（nickname、headpic，QQ 为 gender，微信/新浪为 sex）
 */
public class LoginApi {

    private String platform;
    private OnLoginListener loginListener;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setOnLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void login(Context context) {
        Platform plat = ShareSDK.getPlatform(platform);
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                // 平台原键：用户id、昵称、头像、性别，以及换成的性别键
                String[] keys = QQ.NAME.equals(platform) ? new String[]{"openid", "nickname", "figureurl_qq_2", "gender", "gender"}
                        : SinaWeibo.NAME.equals(platform) ? new String[]{"idstr", "screen_name", "avatar_hd", "gender", "sex"}
                        : new String[]{"openid", "nickname", "headimgurl", "sex", "sex"};
                // Each value passes through String.valueOf, so a missing profile key yields the
                // text "null" rather than null. For example, a SinaWeibo gender value is stored
                // under sex.
                HashMap<String, Object> info = new HashMap<>();
                info.put("nickname", String.valueOf(res.get(keys[1])));
                info.put("headpic", String.valueOf(res.get(keys[2])));
                info.put(keys[4], String.valueOf(res.get(keys[3])));
                // The id passed first comes from keys[0]: openid for QQ and the default case,
                // idstr for SinaWeibo.
                loginListener.onLogin(String.valueOf(res.get(keys[0])), plat.getName(), info);
            }

            @Override
            public void onError(Platform plat, int action, Throwable t) {
                loginListener.onError();
            }

            @Override
            public void onCancel(Platform plat, int action) {
                loginListener.onError();
            }
        });
        plat.showUser(null);
    }
}
