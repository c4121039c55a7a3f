package com.zenmeza.qcst;

/**
 * 第三方注册时的用户信息（OnLoginListener.onRegister 的参数）
 */
public class UserInfo {
}
