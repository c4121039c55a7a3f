/*
 * Registers a phone-number account in two server calls. Tapping the code label validates the phone
 * number and posts it to msg/send; on status 10001 the TimeCount countdown starts and keeps the
 * label unclickable for 60 seconds. Tapping next reads and checks all three fields into phoneNum,
 * pwd and code, then posts them to user/registerForApp and reacts to the returned statuses_code.
 * phoneNum is shared by both paths: each click overwrites it from the input before its request.
 */
package com.zenmeza.qcst.activity;

import com.zenmeza.qcst.Utils.Constants;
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

public class RegisterActivity extends BaseActivity {

    private ImageView iv_back;
    private Button btn_next;
    private EditText et_phone_num;
    private EditText et_pwd;
    private EditText et_code;
    /**
     * Sixty-second countdown that ticks every second and blocks requesting another code until it
     * ends.
     */
    private TimeCount time;
    private TextView tv_time;

    /*手机号*/
    private String phoneNum;
    private String pwd;
    private String code;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_register);

        tv_time = (TextView) findViewById(R.id.tv_get_code);
        btn_next = (Button) findViewById(R.id.btn_next);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_phone_num = (EditText) findViewById(R.id.et_phone_num);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_code = (EditText) findViewById(R.id.et_code);
        // Created once here and started only after a code request succeeds.
        time = new TimeCount(60000, 1000);
    }

    @Override
    protected void setListener() {

        tv_time.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        iv_back.setOnClickListener(this);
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
                // Read fresh on each tap so the code goes to the number currently typed, not one
                // stored earlier.
                phoneNum = et_phone_num.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    DialogUIUtils.showToastCenter("手机号码不能为空!");
                    return;
                }
                // Empty input is caught first, so only non-empty numbers reach the DeviceUtil
                // format check.
                if (!DeviceUtil.isMobileNO(phoneNum)) {
                    DialogUIUtils.showToastCenter("手机号码不合法!");
                    return;
                }
                requestCode();
                break;


            case R.id.btn_next:
                // isAvailable also refreshes the three fields, so requestRegister always sends
                // what is on screen.
                if (isAvailable())
                    requestRegister();
                break;
        }

    }

    private void requestRegister() {
        RequestParams params = new RequestParams();
        params.put("phone", phoneNum);
        params.put("password", pwd);
        params.put("code", code);
        HttpUtil.getInstance().post(this, Constants.BASE_URL + "user/registerForApp", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String content = new String(bytes);
                // Each branch parses the body again to read statuses_code; 10001 and 10009 close
                // the screen, 10005 and 10000 only show a toast, and any other code does nothing.
                if (GsonUtil.resolveJson(content, "statuses_code") == 10001) {
                    DialogUIUtils.showToastCenter("注册成功!");
                    finish();
                } else if (GsonUtil.resolveJson(content, "statuses_code") == 10005) {
                    DialogUIUtils.showToastCenter("手机号和验证码不匹配!");
                } else if (GsonUtil.resolveJson(content, "statuses_code") == 10000) {
                    DialogUIUtils.showToastCenter("注册失败,请重新注册!");
                } else if (GsonUtil.resolveJson(content, "statuses_code") == 10009) {
                    DialogUIUtils.showToastCenter("此号码已经注册过!");
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    private boolean isAvailable() {
        // Checks run phone, then password, then code; only the first empty field is reported, and
        // the method returns false.
        boolean available = false;
        phoneNum = et_phone_num.getText().toString().trim();
        pwd = et_pwd.getText().toString().trim();
        code = et_code.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            DialogUIUtils.showToastCenter("手机号码不能为空!");
        } else if (TextUtils.isEmpty(pwd)) {
            DialogUIUtils.showToastCenter("密码不能为空!");
        } else if (TextUtils.isEmpty(code)) {
            DialogUIUtils.showToastCenter("验证码不能为空!");
        } else {
            available = true;
        }

        return available;
    }

    private void requestCode() {
        RequestParams params = new RequestParams();
        params.put("cellnumber", phoneNum);
        // The purpose value is sent as is alongside the phone number.
        params.put("purpose", "ADD_USER");
        HttpUtil.getInstance().post(this, Constants.BASE_URL + "msg/send", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String content = new String(bytes);
                int statuses_code = GsonUtil.resolveJson(content, "statuses_code");
                // Only status 10001 starts the countdown; other statuses leave the label clickable
                // and show no message.
                if (10001 == statuses_code) {
                    DialogUIUtils.showToastCenter("验证码已发送!");
                    time.start();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // The throwable's text is prefixed to the failure message shown to the user.
                DialogUIUtils.showToastCenter(throwable.toString() + "验证码发送失败!");
            }
        });

    }

    /**
     * Inner class so the callbacks can reach tv_time directly.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the label text and makes it clickable again once the 60 seconds are up.
            tv_time.setText("获取验证码");
            tv_time.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            tv_time.setClickable(false);
            // Integer division truncates, so 59,400 ms left shows as 59 seconds.
            tv_time.setText(millisUntilFinished / 1000 + "秒后重试");
        }
    }

}
