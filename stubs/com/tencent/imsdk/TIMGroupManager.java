// Stands in for the Tencent IM SDK (imsdk) group manager: group calls go to the backend stand-in's im/* endpoints.
package com.tencent.imsdk;

import static com.tencent.BackendHttp.enc;

public class TIMGroupManager {

    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        call("im/applyJoinGroup", groupId, "&reason=" + enc(reason), cb);
    }

    public void quitGroup(String groupId, TIMCallBack cb) {
        call("im/quitGroup", groupId, "", cb);
    }

    public void deleteGroup(String groupId, TIMCallBack cb) {
        call("im/deleteGroup", groupId, "", cb);
    }

    private void call(String path, String groupId, String more, TIMCallBack cb) {
        TIMManager.getInstance().call(path, "&groupId=" + enc(groupId) + more, null, TIMManager.done(cb, null));
    }
}
