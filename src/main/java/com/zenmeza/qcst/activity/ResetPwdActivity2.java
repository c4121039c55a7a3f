/*
 * Takes a new password twice, checks it locally and posts it, with the phone number from the
 * "phone" extra, to Constants.UPDATEPWD. onClick validates the input, and request builds the form
 * parameters and sends them through HttpUtil. The response handler reads the statuses_code field
 * of the JSON body. On success it clears the activity stack and opens LoginActivity; otherwise it
 * shows a failure toast.
 */
package com.zenmeza.qcst.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.ActivityManager;
import com.zenmeza.qcst.Utils.Constants;
import com.zenmeza.qcst.Utils.DialogUIUtils;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.http.HttpUtil;

import cz.msebera.android.httpclient.Header;

/**
 * Step 2 of the password reset: a new password for the verified "phone", then back to login.
 */
public class ResetPwdActivity2 extends BaseActivity {
    private EditText et_pwd, et_pwd_confirm;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_set_pwd);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_pwd_confirm = (EditText) findViewById(R.id.et_pwd_confirm);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.tv_title)).setText("重置密码");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_next:
                // Both fields are trimmed first. A password of only spaces therefore counts as
                // empty, and leading or trailing spaces are never sent.
                String pwd = et_pwd.getText().toString().trim();
                String pwdConfirm = et_pwd_confirm.getText().toString().trim();
                if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwdConfirm)) {
                    DialogUIUtils.showToastCenter("密码或确认密码不能为空！");
                } else if (!pwd.equals(pwdConfirm)) {
                    DialogUIUtils.showToastCenter("密码和确认密码不同！");
                } else {
                    request(pwd);
                }
                break;
        }
    }

    private void request(String pwd) {
        RequestParams params = new RequestParams();
        // The phone number comes from the starting intent, so the previous step must put it under
        // "phone".
        params.put("phone", getIntent().getStringExtra("phone"));
        params.put("password", pwd);
        HttpUtil.getInstance().post(this, Constants.UPDATEPWD, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // The body is decoded with the platform default charset, and only a statuses_code
                // of 10001 counts as success. Any other value shows the failure toast, and so does
                // a transport failure in onFailure.
                if (10001 == GsonUtil.resolveJson(new String(bytes), "statuses_code")) {
                    DialogUIUtils.showToastCenter("修改密码成功");
                    // Also reached from Settings while logged in, so every screen closes before login.
                    ActivityManager.getInstance().finishAllActivity();
                    startActivity(new Intent(ResetPwdActivity2.this, LoginActivity.class));
                } else {
                    DialogUIUtils.showToastCenter("修改密码失败!");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUIUtils.showToastCenter("修改密码失败!");
            }
        });
    }
}
