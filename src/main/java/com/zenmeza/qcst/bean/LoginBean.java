/*
 * A login response wrapper that reuses UserBean.User as its single user field.
 */
package com.zenmeza.qcst.bean;

/**
 * 登录返回,user 只用到 id、accessAuthToken、imToken
 */
public class LoginBean {
    private UserBean.User user;

    public UserBean.User getUser() {
        return user;
    }
}
