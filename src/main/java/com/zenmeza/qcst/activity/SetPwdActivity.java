/*
 * Lets the user choose a password by typing it twice and posting it to user/bindPass. onClick
 * checks that both trimmed fields are filled and equal before request sends only the password. On
 * a 10001 reply the app opens SplashActivity. Pressing back also calls finishAllActivity on the
 * shared ActivityManager.
 */
package com.zenmeza.qcst.activity;

import com.zenmeza.qcst.Utils.Constants;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.qcloud.timchat.ui.SplashActivity;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.ActivityManager;
import com.zenmeza.qcst.Utils.DialogUIUtils;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.Utils.T;
import com.zenmeza.qcst.http.HttpUtil;

import cz.msebera.android.httpclient.Header;

/**
 * Description:设置密码
 */

public class SetPwdActivity extends BaseActivity {
    private ImageView iv_back;
    private Button btn_next;
    private TextView tv_title;
    private EditText et_pwd, et_pwd_confirm;
    /**
     * Trimmed copies of the two inputs, refreshed on each next click before request reads pwd.
     */
    private String pwd, pwd_confirm;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_set_pwd);

        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_pwd_confirm = (EditText) findViewById(R.id.et_pwd_confirm);
        btn_next = (Button) findViewById(R.id.btn_next);

        tv_title.setText("设置密码");
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_next:
                pwd = et_pwd.getText().toString().trim();
                pwd_confirm = et_pwd_confirm.getText().toString().trim();

                // Emptiness is checked before equality, so two blank fields get the empty-field
                // message rather than passing as equal.
                if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwd_confirm)) {
                    if (pwd.equals(pwd_confirm)) {
                        request();
                    } else {
                        T.showMsgL(this, "密码和确认密码不同！");
                    }
                } else {
                    T.showMsgL(this, "密码或确认密码不能为空！");
                }

                break;
        }
    }

    private void request() {
        RequestParams params = new RequestParams();
        params.put("password", pwd);

        // Only the password is sent; the params carry no phone number or other identifier.
        HttpUtil.getInstance().post(this, Constants.BASE_URL + "user/bindPass", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                int statuses_code = GsonUtil.resolveJson(json, "statuses_code");
                if (10001 == statuses_code) {//密码设置成功
                    T.showMsgL(SetPwdActivity.this, "设置密码成功！");

                    Intent intent = new Intent();
                    // A successful set opens SplashActivity and finishes this screen; any other
                    // status code keeps this screen open.
                    intent.setClass(SetPwdActivity.this, SplashActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUIUtils.showToastCenter(throwable.toString() + "设置密码失败!");
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after the default back handling has finished this screen.
        ActivityManager.getInstance().finishAllActivity();
    }
}
