/*
 * Shows the About screen using BaseActivity's initView, setListener, initData sequence. initView
 * inflates the layout and finds the back, version, agreement and privacy views. setListener routes
 * their clicks to onClick, and initData shows the installed version as "v <name>". The agreement
 * and privacy entries open WebViewActivity with a bundled asset page and a title passed as extras.
 */
package com.zenmeza.qcst.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.qcst.R;

/**
 * @comment： 关于我们  隐私政策  使用条款
 */
public class AboutActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_title;
    private String versionName;
    private TextView versionTv;
    private TextView agreementTv;
    private TextView privateTv;
    @Override
    protected void initView() {
        // Replaces the base layout that BaseActivity.onCreate set earlier.
        setContentView(R.layout.activity_about_us);
        tv_title = (TextView) findViewById(R.id.tv_title);
        versionTv=(TextView)findViewById(R.id.aboutus_version);
        agreementTv=(TextView)findViewById(R.id.aboutus_agreement);
        privateTv=(TextView)findViewById(R.id.aboutus_privatetext);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title.setText("关于我们");
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        versionTv.setOnClickListener(this);
        agreementTv.setOnClickListener(this);
        privateTv.setOnClickListener(this);
    }


    @Override
    protected void initData() {
        // Sets the versionName field as a side effect, so it must run before setText. If the
        // package is not found, versionName stays null and the text reads "v null".
        getVersionName(this);
        versionTv.setText("v "+versionName);
    }


    @Override
    public void onClick(View v) {
        // One Intent serves every case; on the back branch it is never used.
        Intent intent=new Intent();
        switch (v.getId()) {
            case R.id.aboutus_agreement://使用协议
                intent.setClass(this,WebViewActivity.class);
                // The page and its title travel under the extra keys "webview_url" and
                // "webview_title".
                intent.putExtra("webview_url","file:///android_asset/agreement.html");
                intent.putExtra("webview_title","使用条款");
                startActivity(intent);
                break;
            case R.id.aboutus_privatetext://隐私政策
                intent.setClass(this,WebViewActivity.class);
                intent.putExtra("webview_url","file:///android_asset/privacy.html");
                intent.putExtra("webview_title","隐私政策");
                startActivity(intent);
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }


    public void getVersionName(Context ctx) {
        // 获取packagemanager的实例
        PackageManager packageManager = ctx.getPackageManager();
        PackageInfo packInfo = null;
        try {
            // Looks up a fixed package name rather than ctx.getPackageName(); flag 0 requests no
            // extra package details.
            packInfo = packageManager.getPackageInfo("com.zenmeza.qcst", 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
