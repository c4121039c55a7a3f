/*
 * Runs the first step of a password reset. The user enters a phone number, asks the server to text
 * a code, then submits the phone number and code for checking. A click on the code label validates
 * the number and posts it to msg/send. A successful reply starts a 60-second countdown that keeps
 * the label unclickable. The next button checks that both fields are filled, then a GET to
 * user/inspectCode decides whether to open ResetPwdActivity2 with the phone number. phoneNum and
 * code are fields shared between the click handler and the request methods, so they are read from
 * the inputs before each request.
 */
package com.zenmeza.qcst.activity;

import com.zenmeza.qcst.Utils.Constants;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.DeviceUtil;
import com.zenmeza.qcst.Utils.DialogUIUtils;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.http.HttpUtil;

import cz.msebera.android.httpclient.Header;

public class ResetPwdActivity extends BaseActivity {
    private ImageView iv_back;
    private Button btn_next;
    private TextView tv_time, tv_title;
    private EditText et_phone_num, et_code;
    private int type = 1;
    /**
     * Filled from the input by onClick or isAvailable just before a request, and read again inside
     * the response callbacks.
     */
    private String phoneNum;
    private String code;

    private TimeCount time;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_reset_pwd);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_next = (Button) findViewById(R.id.btn_next);
        tv_time = (TextView) findViewById(R.id.tv_get_code);
        et_phone_num = (EditText) findViewById(R.id.et_phone_num);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_title = (TextView) findViewById(R.id.tv_title);

        // One timer is reused for every send: 60000 ms in total, ticking every 1000 ms to update
        // the code label.
        time = new TimeCount(60000, 1000);

        tv_title.setText("重置密码");
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        tv_time.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_get_code:
                phoneNum = et_phone_num.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    DialogUIUtils.showToastCenter("手机号码不能为空!");
                    break;
                }

                // DeviceUtil.isMobileNO rejects malformed numbers before any request is made;
                // isAvailable below only tests the number for emptiness, not format.
                if (!DeviceUtil.isMobileNO(phoneNum)) {
                    DialogUIUtils.showToastCenter("手机号码不合法!");
                    break;
                }

                requestCode();
                break;
            case R.id.btn_next:
                if (isAvailable()) {
                    requestIsMatch();
                }
                break;
        }
    }

    private void requestIsMatch() {
        // Phone and code go as query parameters, and the statuses_code field of the reply alone
        // decides the outcome.
        httpClient.get(Constants.BASE_URL + "user/inspectCode?phone="+phoneNum+"&code="+code, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                int statuses_code = GsonUtil.resolveJson(json, "statuses_code");
                if (10001 == statuses_code) {//验证码与手机号匹配
                    time.start();

                    Intent intent = new Intent();
                    // ResetPwdActivity2 receives the verified number under the key phone, and this
                    // screen then finishes so back does not return to it.
                    intent.putExtra("phone", phoneNum);
                    intent.setClass(ResetPwdActivity.this, ResetPwdActivity2.class);
                    startActivity(intent);

                    finish();
                } else {
                    DialogUIUtils.showToastCenter("验证码与手机号不匹配!");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUIUtils.showToastCenter("验证码发送失败!");
            }
        });
    }

    private void requestCode() {
        RequestParams params = new RequestParams();
        params.put("cellnumber", phoneNum);
        params.put("purpose", "FIND_PWD");

        // Posts the number with purpose FIND_PWD. The countdown starts only once the server
        // reports the code as sent, so a failed send leaves the label clickable for a retry.
        HttpUtil.getInstance().post(this, Constants.BASE_URL + "msg/send", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                int statuses_code = GsonUtil.resolveJson(json, "statuses_code");
                if (10001 == statuses_code) {//验证码发送成功
                    DialogUIUtils.showToastCenter("验证码已发送!");
                    time.start();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUIUtils.showToastCenter(throwable.toString() + "验证码发送失败!");
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks, so the timer never updates tv_time after the activity is
        // destroyed.
        time.cancel();
        super.onDestroy();
    }

    /**
     * Drives the code label while a send is pending. Each tick disables the label and shows the
     * remaining whole seconds, and finishing restores the original text and makes it clickable
     * again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tv_time.setText("获取验证码");
            tv_time.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_time.setClickable(false);
            // Integer division truncates, so for example 59999 ms left shows 59.
            tv_time.setText(millisUntilFinished / 1000 + "秒后重试");
        }

    }

    /**
     * Returns true only when both trimmed fields are non-empty, showing a toast for the first
     * empty one. It also refreshes phoneNum and code for requestIsMatch to use.
     */
    private boolean isAvailable() {
        boolean result = false;
        phoneNum = et_phone_num.getText().toString().trim();
        code = et_code.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            DialogUIUtils.showToastCenter("手机号码不能为空!");
        } else if (TextUtils.isEmpty(code)) {
            DialogUIUtils.showToastCenter("验证码不能为空!");
        } else {
            result = true;
        }
        return result;
    }
}
