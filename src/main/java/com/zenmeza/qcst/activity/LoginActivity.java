/*
 * Runs the sign-in screen: a phone-and-password form, plus WeChat, QQ and Sina Weibo buttons that
 * sign in through ShareSDK, and it sends the user to the next screen based on the status code the
 * server returns. For phone login, onClick checks the input and calls requestLogin, which posts
 * the form. On success, setData saves token, userid and imtoken through ShareUtils, opens
 * SplashActivity and closes this screen. For a third-party login, oauthLogin runs a LoginApi whose
 * onLogin calls judgeBind with the platform uid. judgeBind either hands off to judgeIsPwd, which
 * saves the account and opens SplashActivity or SetPwdActivity, or opens BindPhoneActivity.
 * initData copies the success and failure target names from the launching Intent into static
 * Constants fields, which jumpToSuccActivity reads later.
 */
package com.zenmeza.qcst.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.qcloud.timchat.ui.SplashActivity;
import com.tencent.qcloud.tlslibrary.helper.MResource;
import com.tencent.qcloud.tlslibrary.helper.SmsContentObserver;
import com.tencent.qcloud.tlslibrary.service.Constants;
import com.tencent.qcloud.tlslibrary.service.TLSService;
import com.zenmeza.qcst.LoginApi;
import com.zenmeza.qcst.OnLoginListener;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.UserInfo;
import com.zenmeza.qcst.Utils.ActivityManager;
import com.zenmeza.qcst.Utils.DeviceUtil;
import com.zenmeza.qcst.Utils.DialogUIUtils;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.Utils.ShareUtils;
import com.zenmeza.qcst.bean.BaseBean;
import com.zenmeza.qcst.bean.LoginBean;
import com.zenmeza.qcst.bean.SerializableMap;
import com.zenmeza.qcst.bean.UserBean;
import com.zenmeza.qcst.http.HttpUtil;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {
    /**
     * Request codes matched in onActivityResult. A RESULT_OK under either one passes the returned
     * Intent back to this screen's caller and closes it.
     */
    static final int SMS_REG_REQUEST = 10001;
    static final int STR_ACCOUNT_LOGIN_REQUEST = 10000;

    private SmsContentObserver smsContentObserver = null;
    /**
     * Bit flags tested in initData: bit 2 sets up the TLS QQ button and bit 4 the TLS WeChat
     * button. With the default of 1, neither of them is set up.
     */
    private int login_way = 1; // 登录方式
    private TLSService tlsService;
    private EditText et_phone_num, et_pwd;
    private TextView tv_register, tv_forgot_pwd, tv_bz_fk;
    private Button btn_login;
    private ImageView iv_wechat, iv_qq, iv_sina;
    private String phoneNum, pwd;


    /**
     * mOauthName is set in onClick when a platform button is tapped and is read when the judgeBind
     * response arrives. mOauthUid is set by judgeBind and read by judgeIsPwd, so judgeIsPwd only
     * has a uid after judgeBind has run.
     */
    private String mOauthName = "", mOauthUid = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
        et_phone_num = (EditText) findViewById(R.id.et_phone_num);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_forgot_pwd = (TextView) findViewById(R.id.tv_forgot_pwd);
        tv_bz_fk = (TextView) findViewById(R.id.tv_bz_fk);
        btn_login = (Button) findViewById(R.id.btn_login);
        iv_wechat = (ImageView) findViewById(R.id.iv_wechat);
        iv_qq = (ImageView) findViewById(R.id.iv_qq);
        iv_sina = (ImageView) findViewById(R.id.iv_sina);
    }

    @Override
    protected void setListener() {
        tv_register.setOnClickListener(this);
        tv_forgot_pwd.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        iv_wechat.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        iv_sina.setOnClickListener(this);
        tv_bz_fk.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Each static target field is filled only while it is still null. The first Intent that
        // carries a value keeps it, and later launches of this screen do not replace it.
        if (Constants.thirdappPackageNameSucc == null) {
            Constants.thirdappPackageNameSucc = intent
                    .getStringExtra("com.tencent.tls.THIRDAPP_PACKAGE_NAME_SUCC");
        }
        if (Constants.thirdappClassNameSucc == null) {
            Constants.thirdappClassNameSucc = intent
                    .getStringExtra(Constants.EXTRA_THIRDAPP_CLASS_NAME_SUCC);
        }
        if (Constants.thirdappPackageNameFail == null) {
            Constants.thirdappPackageNameFail = intent
                    .getStringExtra("com.tencent.tls.THIRDAPP_PACKAGE_NAME_FAIL");
        }
        if (Constants.thirdappClassNameFail == null) {
            Constants.thirdappClassNameFail = intent
                    .getStringExtra("com.tencent.tls.THIRDAPP_CLASS_NAME_FAIL");
        }

        tlsService = TLSService.getInstance();
        if ((login_way & 1) != 0) {
        }
        if ((login_way & 2) != 0) {
            //只展示qqlogin Button，点击后跳转登录界面登录
            tlsService.initQQLoginService(this,//Context
                    (Button) findViewById(MResource.getIdByName(getApplication(), "id", "btn_qqlogin"))//qqlogin button
            );
        }
        if ((login_way & 4) != 0) {//Button
            //只展示wxlogin Button，点击后跳转登录界面登录
            tlsService.initWXLoginService(this,
                    (Button) findViewById(MResource.getIdByName(getApplication(), "id", "btn_wxlogin")));
        }

        // Writes login way 1 to the TLS settings file no matter what login_way holds. commit()
        // writes synchronously before initData returns.
        SharedPreferences settings = getSharedPreferences("tencent.tls.ui.TLS_SETTING", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("tencent.tls.ui.SETTING_LOGIN_WAY", 1);
        editor.commit();
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.tv_register:
                intent.setClass(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_forgot_pwd:
                intent.setClass(this, ResetPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_login:
                // Both inputs are trimmed first, so a field holding only spaces counts as empty
                // and gets the empty-field message.
                phoneNum = et_phone_num.getText().toString().trim();
                pwd = et_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(pwd)) {
                    DialogUIUtils.showToastCenter("用户名或密码不能为空!");
                } else {
                    // The phone format is checked only after both fields are non-empty, so
                    // requestLogin runs only for a non-empty password and a phone number that
                    // passes DeviceUtil.isMobileNO.
                    if (!DeviceUtil.isMobileNO(phoneNum)) {
                        DialogUIUtils.showToastCenter("手机号码不合法!");
                    } else {
                        requestLogin();
                    }
                }
                break;
            case R.id.iv_wechat:
                // The loading dialog stays up while the platform login runs. It is hidden by the
                // listener's onError, or by judgeBind's onFinish once the bind check returns.
                showLoadingDialog(false);
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                oauthLogin(wechat.getName());
                mOauthName = "微信";
                break;
            case R.id.iv_qq:
                showLoadingDialog(false);
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                oauthLogin(qq.getName());
                mOauthName = "QQ";
                break;
            case R.id.iv_sina:
                showLoadingDialog(false);
                Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                oauthLogin(sina.getName());
                mOauthName = "新浪";
                break;
        }
    }

    private void requestLogin() {
        showLoadingDialog(false);
        RequestParams params = new RequestParams();
        params.put("username", phoneNum);
        params.put("password", pwd);
        // Asynchronous post; the callbacks run later. Both callbacks hide the dialog first, so it
        // never stays up after a response or a network error.
        HttpUtil.getInstance().post(this, com.zenmeza.qcst.Utils.Constants.BASE_URL + "user/login", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                hideLoadingDialog(false);
                String result = new String(responseBody);
                // The status is read as an int straight from the JSON, and the full LoginBean is
                // parsed only for 10001. 10003 and 10004 get their own messages, and any other
                // code gets the generic failure message.
                int codes = GsonUtil.resolveJson(result, "statuses_code");
                if (codes == 10001) {
                    LoginBean loginBean = GsonUtil.GsonToBean(result, LoginBean.class);
                    setData(loginBean);
                } else if (codes == 10003) {
                    DialogUIUtils.showToastCenter("此用户不存在!");
                } else if (codes == 10004) {
                    DialogUIUtils.showToastCenter("用户名或密码错误!");
                } else {
                    DialogUIUtils.showToastCenter("登录失败!");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideLoadingDialog(false);
                DialogUIUtils.showToastCenter(error.toString());
            }
        });
    }

    private void setData(LoginBean loginBean) {
        // The three values are saved before navigating. imtoken is then read back from ShareUtils
        // and passed to SplashActivity as an extra, and finish() removes the login screen from the
        // back stack.
        ShareUtils.getInstance(getApplicationContext()).putString("token", loginBean.getUser().getAccessAuthToken());
        ShareUtils.getInstance(getApplicationContext()).putString("userid", loginBean.getUser().getId());
        ShareUtils.getInstance(getApplicationContext()).putString("imtoken", loginBean.getUser().getImToken());
        String imtoken = ShareUtils.getInstance(this).getString("imtoken");
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("imtoken", imtoken);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (STR_ACCOUNT_LOGIN_REQUEST == requestCode) {
            if (RESULT_OK == resultCode) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (SMS_REG_REQUEST == requestCode) {
            if (RESULT_OK == resultCode) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (requestCode == 10100) {
            if (resultCode == 10101) {
                tlsService.onActivityResultForQQLogin(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored Intent so that later getIntent() calls see the newest extras instead
        // of those from the first launch.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer is unregistered only when the field is non-null, since it starts as null.
        if (smsContentObserver != null) {
            getContentResolver().unregisterContentObserver(smsContentObserver);
        }
    }

    void jumpToSuccActivity() {
        TLSService.getInstance();
        // Clears the TLS last error before leaving. If both success target names are known, it
        // starts that activity with LOGIN_WAY and SMS_LOGIN set to 1. Otherwise it returns the
        // same extras to the caller as RESULT_OK. Both paths finish this screen.
        TLSService.setLastErrno(0);
        String thirdappPackageNameSucc = Constants.thirdappPackageNameSucc;
        String thirdappClassNameSucc = Constants.thirdappClassNameSucc;

        Intent intent = new Intent();
        intent.putExtra("com.tencent.tls.LOGIN_WAY", 1);
        intent.putExtra("com.tencent.tls.SMS_LOGIN", 1);

        if (thirdappPackageNameSucc != null && thirdappClassNameSucc != null) {
            intent.setClassName(thirdappPackageNameSucc, thirdappClassNameSucc);
            startActivity(intent);
        } else {
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * 第三方登录
     */
    private void oauthLogin(String platformName) {
        // LoginApi calls back through OnLoginListener. onLogin starts the server bind check and
        // returns true, onRegister returns true without doing anything else, and onError hides the
        // loading dialog and returns false.
        LoginApi api = new LoginApi();
        api.setPlatform(platformName);
        api.setOnLoginListener(new OnLoginListener() {
            @Override
            public boolean onLogin(final String oauthUid, final String platform, final HashMap<String, Object> res) {
                // res is the profile map from the platform. It is carried along only in case the
                // uid turns out to be unbound and BindPhoneActivity needs it.
                judgeBind(oauthUid, res);
                return true;
            }

            @Override
            public boolean onRegister(UserInfo info) {
                // 省略注册代码
                return true;
            }

            @Override
            public boolean onError() {
                hideLoadingDialog(false);
                return false;
            }
        });
        api.login(this);
    }

    private void judgeBind(String oauthUid, HashMap<String, Object> map) {
        mOauthUid = oauthUid;
        RequestParams params = new RequestParams();
        params.put("oauthUid", oauthUid);
        HttpUtil.getInstance().post(this, com.zenmeza.qcst.Utils.Constants.BASE_URL + "/user/oauthLogin", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                BaseBean bean = GsonUtil.GsonToBean(result, BaseBean.class);
                // Here the status is compared as a string from BaseBean, not read as an int as in
                // requestLogin. 10001 leads to judgeIsPwd, 10200 to the phone-binding screen, and
                // any other code to an error toast.
                if (bean.getStatuses_code().equals("10001")) {
                    judgeIsPwd();
                } else if (bean.getStatuses_code().equals("10200")) {
                    Intent intent = new Intent(LoginActivity.this, BindPhoneActivity.class);
                    intent.putExtra("oauthUid", oauthUid);
                    intent.putExtra("oauthName", mOauthName);
                    // The HashMap is wrapped in SerializableMap so that it can travel in the
                    // Bundle through putSerializable.
                    SerializableMap myMap = new SerializableMap();
                    myMap.setMap(map);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("map", myMap);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } else {
                    DialogUIUtils.showToastCenter("状态参数返回异常!");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUIUtils.showToastCenter(throwable.toString());
            }

            @Override
            public void onFinish() {
                // onFinish runs after either onSuccess or onFailure, so the dialog shown in
                // onClick is hidden in both cases, including before judgeIsPwd starts.
                super.onFinish();
                hideLoadingDialog(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling closes this screen, every activity tracked by
        // ActivityManager is closed too, so backing out of login leaves all of the app's screens.
        ActivityManager.getInstance().finishAllActivity();
    }

    private void judgeIsPwd() {
        RequestParams params = new RequestParams();
        params.put("oauthUid", mOauthUid);
        HttpUtil.getInstance().post(this, com.zenmeza.qcst.Utils.Constants.BASE_URL + "/user/isCompleteInfo", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                UserBean bean = GsonUtil.GsonToBean(result, UserBean.class);
                // Both known statuses save the same four values (token, userid, imtoken,
                // username). 10001 continues to SplashActivity through skip, and 10201 opens
                // SetPwdActivity. Any other code only shows a toast and leaves the user on this
                // screen.
                if (bean.getStatuses_code().equals("10001")) {
                    ShareUtils.getInstance(getApplicationContext()).putString("token", bean.getUser().getAccessAuthToken());
                    ShareUtils.getInstance(getApplicationContext()).putString("userid", bean.getUser().getId());
                    ShareUtils.getInstance(getApplicationContext()).putString("imtoken", bean.getUser().getImToken());
                    ShareUtils.getInstance(getApplicationContext()).putString("username", bean.getUser().getNickname());
                    skip();
                } else if (bean.getStatuses_code().equals("10201")) {
                    ShareUtils.getInstance(getApplicationContext()).putString("token", bean.getUser().getAccessAuthToken());
                    ShareUtils.getInstance(getApplicationContext()).putString("userid", bean.getUser().getId());
                    ShareUtils.getInstance(getApplicationContext()).putString("imtoken", bean.getUser().getImToken());
                    ShareUtils.getInstance(getApplicationContext()).putString("username", bean.getUser().getNickname());

                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, SetPwdActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    DialogUIUtils.showToastCenter("状态参数返回异常!");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUIUtils.showToastCenter(throwable.toString());
            }
        });
    }

    /**
     * Unlike setData, this puts no imtoken extra on the Intent. The value is only in ShareUtils,
     * saved just before.
     */
    private void skip() {
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

}
