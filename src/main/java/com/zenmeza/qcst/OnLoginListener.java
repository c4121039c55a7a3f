package com.zenmeza.qcst;

import java.util.HashMap;

public interface OnLoginListener {
    boolean onLogin(String username, String password, HashMap<String, Object> userinfo);
    boolean onRegister(UserInfo userInfo);
    boolean onError();
}
