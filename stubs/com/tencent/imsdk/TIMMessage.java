// Stands in for the Tencent IM SDK (imsdk) message, reduced to one text element.
package com.tencent.imsdk;

import org.json.JSONObject;

public class TIMMessage {

    private String text;
    private String sender = TIMManager.getInstance().getLoginUser();
    long time = System.currentTimeMillis();

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean isSelf() {
        return sender == null || sender.equals(TIMManager.getInstance().getLoginUser());
    }

    void fill(JSONObject m) {
        if (m != null) {
            text = m.optString("text", text);
            sender = m.optString("sender", sender);
            time = m.optLong("time", time);
        }
    }
}
