/*
 * Holds one eagerly created instance that carries the logged-in IM user id; SplashActivity sets
 * that id before it signs in.
 */
package com.tencent.qcloud.timchat.model;

/**
 * 当前登录的IM用户
 */
public class UserInfo {

    private static final UserInfo ourInstance = new UserInfo();

    private String id;

    public static UserInfo getInstance() {
        return ourInstance;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
