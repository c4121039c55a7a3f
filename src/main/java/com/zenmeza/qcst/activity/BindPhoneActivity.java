/*
 * Lets a user who signed in through a third-party account attach a phone number to it, by
 * requesting an SMS code and then submitting the number and code. initData reads the oauth uid,
 * the platform name and a SerializableMap of profile fields from the launching Intent. onClick
 * validates input and calls requestCode or bindPhone. When binding succeeds, judgeIsPwd asks the
 * server whether the account is complete, saves the session values in ShareUtils, and then either
 * restarts at SplashActivity through skip or opens SetPwdActivity. TimeCount keeps the get-code
 * button disabled while its countdown runs.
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
import com.tencent.qcloud.timchat.ui.SplashActivity;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.ActivityManager;
import com.zenmeza.qcst.Utils.DeviceUtil;
import com.zenmeza.qcst.Utils.DialogUIUtils;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.Utils.ShareUtils;
import com.zenmeza.qcst.bean.BaseBean;
import com.zenmeza.qcst.bean.SerializableMap;
import com.zenmeza.qcst.bean.UserBean;
import com.zenmeza.qcst.http.HttpUtil;

import cz.msebera.android.httpclient.Header;

public class BindPhoneActivity extends BaseActivity {

	private TextView tv_title;
	private ImageView iv_back;
	private EditText et_phone_num, et_code;
	private TextView tv_time;
	private TimeCount time;
	private Button btn_next;
	private String code;
	private String phoneNum;
	private int type=1;
	
	/**
	 * Profile fields from the third-party login; bindPhone reads the keys nickname, headpic,
	 * gender and sex from it.
	 */
	private SerializableMap map;

	private String mOauthUid;
	
	private String mOauthName;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_reset_pwd);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		btn_next = (Button) findViewById(R.id.btn_next);

		tv_time = (TextView) findViewById(R.id.tv_get_code);
		et_phone_num = (EditText) findViewById(R.id.et_phone_num);
		et_code = (EditText) findViewById(R.id.et_code);

		tv_title = (TextView) findViewById(R.id.tv_title);
		// The total is 60000 ms with a tick every 1000 ms, so onTick shows about 60 down to 1
		// seconds before onFinish re-enables the button.
		time = new TimeCount(60000, 1000);
		tv_title.setText("绑定手机号");
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		tv_time.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		mOauthUid = getIntent().getStringExtra("oauthUid");
		mOauthName = getIntent().getStringExtra("oauthName");
		// getExtras() and the "map" extra must both be present: bindPhone dereferences map without
		// a null check.
		map = (SerializableMap) getIntent().getExtras().get("map");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_get_code:
			phoneNum = et_phone_num.getText().toString().trim();
			// 校验手机号码
			if (TextUtils.isEmpty(phoneNum)) {
				DialogUIUtils.showToastCenter("手机号码不能为空!");
				return;
			}
			if (!DeviceUtil.isMobileNO(phoneNum)) {
				DialogUIUtils.showToastCenter("手机号码不合法!");
				return;
			}
			// The number is only format-checked here; isAvailable re-reads the text box before
			// binding, so the submitted number is whatever the box holds at that moment.
			requestCode();

			break;
		case R.id.btn_next:
			// isAvailable only checks that both fields are non-empty; it does not re-run the
			// format check.
			if (isAvailable()) {
				bindPhone();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the oauth identity, phone, SMS code and profile fields in one request, so the code
	 * must have been typed before this runs; on success the flow continues in judgeIsPwd.
	 */
	private void bindPhone() {
		time.start();
		RequestParams params = new RequestParams();
		params.put("oauthUid", mOauthUid);
		params.put("oauthName", mOauthName);
		params.put("phone", phoneNum);
		params.put("purpose", "PHONE_VERIFY");
		params.put("code", code);
		params.put("system", "2");
		params.put("model", "android");
		params.put("nickname", map.getMap().get("nickname"));
		params.put("headpic", map.getMap().get("headpic"));
		// 按第三方平台各自的性别字段换算
		String sexStr = "U";
		try {
			if (mOauthName.equals("QQ")) {
				if (map.getMap().get("gender").equals("男")) {
					sexStr = "F";
				} else {
					sexStr = "M";
				}
			}
			// Each platform stores the field under its own key and value scheme, so every branch
			// compares against a different literal.
			if (mOauthName.equals("微信")) {
				if (map.getMap().get("sex").equals("1")) {
					sexStr = "F";
				} else {
					sexStr = "M";
				}
			}
			if (mOauthName.equals("新浪")) {
				if (map.getMap().get("sex").equals("m")) {
					sexStr = "F";
				} else {
					sexStr = "M";
				}
			}
		} catch (Exception e) {

		}
		params.put("gender", sexStr);
		HttpUtil.getInstance().post(this, Constants.BASE_URL + "/user/bindPhone", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						BaseBean bean = GsonUtil.GsonToBean(json, BaseBean.class);
						// 10001 means the number is bound; 10100 means the code does not match the
						// phone; any other status only shows a generic toast.
						if (bean.getStatuses_code().equals("10001")) {
							judgeIsPwd();
						} else if(bean.getStatuses_code().equals("10100")){
							DialogUIUtils.showToastCenter("验证码与手机号不匹配!");
						}else{
							DialogUIUtils.showToastCenter("状态参数返回异常!");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						DialogUIUtils.showToastCenter(error.toString());
					}
				});
	}

	/**
	 * Sends only the oauth uid. On both success codes it stores token, user id, IM token and
	 * nickname before navigating, so the next screen can read them from ShareUtils.
	 */
	private void judgeIsPwd() {
		RequestParams params = new RequestParams();
		params.put("oauthUid", mOauthUid);
		HttpUtil.getInstance().post(this, Constants.BASE_URL + "/user/isCompleteInfo", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						UserBean bean = GsonUtil.GsonToBean(json, UserBean.class);
						if (bean.getStatuses_code().equals("10001")) {
							ShareUtils
									.getInstance(getApplicationContext())
									.putString("token",
											bean.getUser().getAccessAuthToken());
							ShareUtils
									.getInstance(getApplicationContext())
									.putString("userid", bean.getUser().getId());
							ShareUtils
									.getInstance(getApplicationContext())
									.putString("imtoken", bean.getUser().getImToken());
							ShareUtils
									.getInstance(getApplicationContext())
									.putString("username", bean.getUser().getNickname());
							skip();
						} else if (bean.getStatuses_code().equals("10201")) {
							ShareUtils
									.getInstance(getApplicationContext())
									.putString("token",
											bean.getUser().getAccessAuthToken());
							ShareUtils
									.getInstance(getApplicationContext())
									.putString("userid", bean.getUser().getId());
							ShareUtils
									.getInstance(getApplicationContext())
									.putString("imtoken", bean.getUser().getImToken());
							ShareUtils.getInstance(getApplicationContext()).putString("username", bean.getUser().getNickname());
							Intent it = new Intent();
							it.setClass(BindPhoneActivity.this,
									SetPwdActivity.class);
							startActivity(it);
							finish();
						}  else{
							DialogUIUtils.showToastCenter("状态参数返回异常!");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						DialogUIUtils.showToastCenter(error.toString());
					}
				});
	}
	
	private void skip(){
		// Finishing every tracked activity first means SplashActivity starts with no login screens
		// left behind it.
		ActivityManager.getInstance().finishAllActivity();
		Intent it = new Intent();
		it.setClass(BindPhoneActivity.this,
				SplashActivity.class);
		startActivity(it);
	}
	
	private void requestCode(){
		RequestParams params = new RequestParams();
		params.put("cellnumber", phoneNum);
		params.put("purpose", "PHONE_VERIFY");
		// The countdown starts only when statuses_code is 10001; any other status produces no
		// message at all.
		HttpUtil.getInstance().post(this, Constants.BASE_URL + "msg/send", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						int stautsCode = GsonUtil.resolveJson(json,
								"statuses_code");
						if (10001 == stautsCode) {
							DialogUIUtils.showToastCenter("验证码已发送!");
							time.start();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						DialogUIUtils.showToastCenter(error.toString()+"验证码发送失败!");
					}
				});
	}
	
	/**
	 * Also refreshes the phoneNum and code fields that bindPhone sends, so it must run before
	 * bindPhone.
	 */
	private boolean isAvailable() {
		boolean isAvailable = false;
		phoneNum = et_phone_num.getText().toString().trim();
		code = et_code.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNum)) {
			DialogUIUtils.showToastCenter("手机号码不能为空!");
		} else if (TextUtils.isEmpty(code)) {
			DialogUIUtils.showToastCenter("验证码不能为空!");
		} else {
			isAvailable = true;
		}
		return isAvailable;
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tv_time.setText("获取验证码");
			tv_time.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Clickability is cleared on every tick; only onFinish sets it back, so the button
			// stays locked for the whole countdown.
			tv_time.setClickable(false);
			tv_time.setText(millisUntilFinished / 1000 + "秒后重试");
		}
	}

}
