/*
 * Holds one lazily built instance per process; clear drops it, so the next getInstance call
 * creates a new one.
 */
package com.tencent.qcloud.timchat.model;

/**
 * 好友关系缓存，登出时清空
 */
public class FriendshipInfo {

    private static FriendshipInfo instance;

    public static synchronized FriendshipInfo getInstance() {
        if (instance == null) {
            instance = new FriendshipInfo();
        }
        return instance;
    }

    public void clear() {
        instance = null;
    }
}
