package com.zenmeza.qcst.activity;

import android.content.Intent;
import android.widget.EditText;

import com.tencent.qcloud.timchat.ui.SplashActivity;
import com.zenmeza.qcst.AppTestBase;
import com.zenmeza.qcst.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class RegisterLoginTest extends AppTestBase {
    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void newPhoneRegistersWithItsCodeThenLogsIn() {
        String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tv_register);
        Intent toRegister = next(login);
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());

        RegisterActivity reg = open(RegisterActivity.class, toRegister);
        type(reg, R.id.et_phone_num, phone);
        click(reg, R.id.tv_get_code);
        waitForToast("验证码已发送!");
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
        waitFor(login::isFinishing);
        assertEquals(SplashActivity.class.getName(), next(login).getComponent().getClassName());
        assertFalse(pref("token").isEmpty());
        assertFalse(pref("imtoken").isEmpty());
    }
}
