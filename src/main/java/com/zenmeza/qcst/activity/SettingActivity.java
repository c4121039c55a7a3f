/*
 * Settings screen that shows the app cache size, clears it, opens the password-reset and about
 * pages, and logs the user out. initView measures the cache on a worker thread and posts the text
 * back through the handler field. onClick routes taps, and clearing and logging out each ask for
 * confirmation in a CommonDialog first. Logging out needs the external-storage write permission:
 * exit either requests it, with onRequestPermissionsResult resuming on grant, or goes straight to
 * exitLogin, which closes all screens, clears shared preferences, opens LoginActivity and then
 * signs out of the IM and TLS layers.
 */
package com.zenmeza.qcst.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.timchat.model.FriendshipInfo;
import com.tencent.qcloud.timchat.model.UserInfo;
import com.tencent.qcloud.tlslibrary.service.TlsBusiness;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.ActivityManager;
import com.zenmeza.qcst.Utils.DeviceUtil;
import com.zenmeza.qcst.Utils.ShareUtils;
import com.zenmeza.qcst.Utils.T;
import com.zenmeza.qcst.view.CommonDialog;

import java.io.File;

public class SettingActivity extends BaseActivity {

	private ImageView iv_back;
	private TextView tv_title;
	private TextView tv_cache;
	private RelativeLayout rl_exit_login;
	private RelativeLayout rl_modify_pwd;
	private RelativeLayout rl_clean;
	private RelativeLayout rl_about;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_setting);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_cache = (TextView) findViewById(R.id.tv_cache);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		rl_exit_login = (RelativeLayout) findViewById(R.id.rl_exit_login);
		rl_modify_pwd = (RelativeLayout) findViewById(R.id.rl_modify_pwd);
		rl_clean = (RelativeLayout) findViewById(R.id.rl_clean);
		rl_about = (RelativeLayout) findViewById(R.id.rl_about);
		tv_title.setText("设置");
		// DeviceUtil.getCache runs off the main thread, and its result is posted to handler so
		// tv_cache is only touched on the thread whose looper Handler() bound to.
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String cacheSize = DeviceUtil.getCache();
				handler.post(new Runnable() {

					@Override
					public void run() {
						tv_cache.setText(cacheSize);
					}
				});

			}
		}).start();
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		rl_exit_login.setOnClickListener(this);
		rl_modify_pwd.setOnClickListener(this);
		rl_clean.setOnClickListener(this);
		rl_about.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_modify_pwd:
			// Finishing after ResetPwdActivity starts removes settings from the back stack, unlike
			// the about page below, which leaves it in place.
			intent.setClass(SettingActivity.this, ResetPwdActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.rl_clean:
			CommonDialog dialog = new CommonDialog(SettingActivity.this,
					"是否清除缓存?", "确定", new CommonDialog.DialogClickListener() {

						@Override
						public void onClick(CommonDialog dialog) {
							cleanCache();
						}
					}, "取消", new CommonDialog.DialogClickListener() {

						@Override
						public void onClick(CommonDialog dialog) {

						}
					});
			dialog.show();
			break;
		case R.id.rl_about:
			intent.setClass(SettingActivity.this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_exit_login:
			CommonDialog exitDialog = new CommonDialog(SettingActivity.this,
					"是否退出当前账号?", "确定", new CommonDialog.DialogClickListener() {

						@Override
						public void onClick(CommonDialog dialog) {
							exit();
						}
					}, "取消", new CommonDialog.DialogClickListener() {

						@Override
						public void onClick(CommonDialog dialog) {

						}
					});
			exitDialog.show();
			break;
		default:
			break;
		}
	}

	private void cleanCache() {
		// SD卡位置
		File path = Environment.getExternalStorageDirectory();
		// Only the qcst folder under external storage is emptied; no other location is touched.
		path = new File(path.getPath() + "/" + "qcst");
		// 删除文件夹下所有文件
		DeviceUtil.delAllFile(path.toString());
		// The label is set directly rather than measured again with DeviceUtil.getCache.
		tv_cache.setText("0 KB");
		Toast.makeText(getApplicationContext(), "清除成功", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Created when the activity instance is constructed, before initView runs, so it exists by the
	 * time the worker thread posts the cache size.
	 */
	Handler handler = new Handler();

	private void exit() {
		// Request code 222 must match the case in onRequestPermissionsResult; if the user denies,
		// nothing further happens and the account stays logged in.
		if (ContextCompat.checkSelfPermission(SettingActivity.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// 申请权限
			ActivityCompat.requestPermissions(SettingActivity.this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
					222);
		} else {
			exitLogin();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// Continues the logout only when the first result is a grant; an empty grantResults array,
		// which Android delivers when the request is interrupted, counts as a denial.
		case 222: {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				exitLogin();
			}
			return;
		}
		}
	}

	private void exitLogin() {
		try {
			ActivityManager.getInstance().finishAllActivity();
			ShareUtils.getInstance(SettingActivity.this).clearShared();
			Intent intent = new Intent(SettingActivity.this,
					LoginActivity.class);
			startActivity(intent);
			// Both callbacks call logout, so local session state is cleared whether the remote
			// sign-out succeeds or fails.
			LoginBusiness.logout(new TIMCallBack() {
				@Override
				public void onError(int code, String desc) {
					logout();
				}

				@Override
				public void onSuccess() {
					// 登出成功
					logout();
				}
			});
		} catch (Exception e) {
			T.showMsgL(SettingActivity.this, e.toString());
		}
	}

	/**
	 * Clears the TLS login, the stored user id and the cached message and friendship data; any
	 * exception is swallowed, so a failure here never reaches the user.
	 */
	public void logout() {
		try {
			TlsBusiness.logout(UserInfo.getInstance().getId());
			UserInfo.getInstance().setId(null);
			MessageEvent.getInstance().clear();
			FriendshipInfo.getInstance().clear();
		} catch (Exception e) {

		}
	}
}
