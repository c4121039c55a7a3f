// Stands in for the Tencent IM SDK (imsdk) conversation: sends and lists messages through the backend stand-in's im/send and im/messages.
package com.tencent.imsdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.tencent.BackendHttp.enc;

public class TIMConversation {

    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        JSONObject body = new JSONObject();
        try {
            body.put("type", type.name()).put("peer", peer).put("text", msg.getText());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        TIMManager.getInstance().call("im/send", "", body, TIMManager.then(cb, o -> {
            msg.fill(o.optJSONObject("message"));
            return msg;
        }));
    }

    /** The latest count messages (older than last, if given), oldest first. */
    public void getMessage(int count, final TIMMessage last, final TIMValueCallBack<List<TIMMessage>> cb) {
        String query = "&type=" + type.name() + "&peer=" + enc(peer) + "&count=" + count;
        TIMManager.getInstance().call("im/messages", query, null, TIMManager.then(cb, o -> {
            List<TIMMessage> list = new ArrayList<>();
            JSONArray a = o.optJSONArray("messages");
            for (int i = 0; a != null && i < a.length(); i++) {
                TIMMessage m = new TIMMessage();
                m.fill(a.optJSONObject(i));
                // The IM SDK returns count messages older than last. Here the server's latest
                // count messages are fetched and then filtered, so paging back can return fewer
                // messages or none.
                if (last == null || m.time < last.time) {
                    list.add(m);
                }
            }
            return list;
        }));
    }
}
