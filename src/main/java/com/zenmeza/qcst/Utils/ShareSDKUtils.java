/*
 * Opens the one-key share panel with a title, text, image URL and link. An empty title or link is
 * replaced by a fixed default first.
 */
package com.zenmeza.qcst.Utils;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * @comment：第三方分享Utils
 */
public class ShareSDKUtils {

    public static void showShare( String title,
                                            String content,String imgUrl,String url,Context mContext) {
        title=TextUtils.isEmpty(title)?"汽车社团":title;
        // The same url fills both the title link and the content link below.
        url=TextUtils.isEmpty(url)? "http://m.carclub.example/":url;
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setTitle(title);
        oks.setImageUrl(imgUrl);
        oks.setTitleUrl(url);
        oks.setText(content);
        oks.setUrl(url);
        oks.show(mContext);
    }

    public static void oauthLogin() {

    }


}
