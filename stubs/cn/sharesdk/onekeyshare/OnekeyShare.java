// Stands in for ShareSDK's one-key share panel: hands the share to Android's share sheet.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class OnekeyShare {

    private String title;
    private String titleUrl;
    private String text;
    private String url;
    private String imageUrl;

    /** The share sheet never authorizes, so there is no SSO to disable. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void show(Context context) {
        StringBuilder body = new StringBuilder(text == null ? "" : text);
        // Unlike ShareSDK's panel, the image is not attached to the share. Only its URL is added
        // to the text, after url, or after titleUrl when url is empty.
        for (String s : new String[]{TextUtils.isEmpty(url) ? titleUrl : url, imageUrl}) {
            if (!TextUtils.isEmpty(s)) {
                body.append(body.length() > 0 ? "\n" : "").append(s);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, body.toString());
        context.startActivity(Intent.createChooser(send, "分享到").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
