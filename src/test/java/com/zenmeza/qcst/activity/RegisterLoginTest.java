/*
 * Drives sign-up and then login through the real screens. A fresh phone number registers with the
 * SMS code the server issued, and the register screen closes. The same password, typed into the
 * login screen that stayed open, then reaches the splash screen and saves the account's id and
 * both tokens.
 */
package com.zenmeza.qcst.activity;

import com.tencent.qcloud.timchat.ui.SplashActivity;
import com.zenmeza.qcst.AppTestBase;
import com.zenmeza.qcst.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class RegisterLoginTest extends AppTestBase {
    /**
     * Registration is finished from the login screen's own instance, so the login half runs on
     * that screen after RegisterActivity is gone.
     */
    @Test
    public void newPhoneRegistersWithItsCodeThenLogsIn() throws Exception {
        String phone = newPhone();
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tv_register);
        RegisterActivity reg = follow(login, RegisterActivity.class);
        type(reg, R.id.et_phone_num, phone);
        click(reg, R.id.tv_get_code);
        waitForToast("验证码已发送!");
        // The code is read only after the sent toast, so a code exists for this phone by then.
        String code = smsCode(phone);
        assertNotNull(code);
        type(reg, R.id.et_pwd, "pass123");
        type(reg, R.id.et_code, code);
        click(reg, R.id.btn_next);
        waitForToast("注册成功!");
        assertTrue(reg.isFinishing());

        type(login, R.id.et_phone_num, phone);
        type(login, R.id.et_pwd, "pass123");
        click(login, R.id.btn_login);
        started(login, SplashActivity.class);
        assertTrue(login.isFinishing());
        // The saved user id must equal the id the server returns for a direct login with the same
        // credentials.
        assertEquals(login(phone, "pass123").getString("id"), pref("userid"));
        assertFalse(pref("token").isEmpty());
        assertFalse(pref("imtoken").isEmpty());
    }
}
