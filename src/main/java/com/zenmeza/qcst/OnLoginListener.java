/*
 * Callback contract for login, registration and error outcomes, each of which returns a boolean.
 */
package com.zenmeza.qcst;

import java.util.HashMap;

public interface OnLoginListener {
    boolean onLogin(String oauthUid, String platform, HashMap<String, Object> userinfo);
    boolean onRegister(UserInfo userInfo);
    boolean onError();
}
