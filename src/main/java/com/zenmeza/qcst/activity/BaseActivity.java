/*
 * Common parent of the app's activities. onCreate registers with ActivityManager and sets a base
 * layout holding a loading bar. It takes the HTTP client from MyHttpClient, adds the stored token
 * header and initializes DialogUIUtils, then calls initView, setListener and initData in that
 * order. Subclasses implement those three methods and get a lazily created progress dialog plus
 * loading-bar helpers. Because the class implements OnClickListener, subclasses pass this as their
 * click listener.
 */
package com.zenmeza.qcst.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.loopj.android.http.AsyncHttpClient;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.ActivityManager;
import com.zenmeza.qcst.Utils.DialogUIUtils;
import com.zenmeza.qcst.Utils.DialogUtil;
import com.zenmeza.qcst.Utils.ShareUtils;
import com.zenmeza.qcst.http.MyHttpClient;
import com.zenmeza.qcst.view.ProgressBarLayout;

/**
 * 所有其他的Activity的公共父类
 *
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    private SystemBarTintManager tintManager;
    private Dialog mProgressDialog;
    private ProgressBarLayout mLoadingBar;
    protected AsyncHttpClient httpClient;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Registration happens before any subclass setup runs.
        ActivityManager.getInstance().addActivity(this);
        setContentView(R.layout.a_base);
        mLoadingBar = (ProgressBarLayout) findViewById(R.id.load_bar_layout);
        httpClient = MyHttpClient.getHttpClient();
        // The token is read from ShareUtils on every onCreate and added under the same header name
        // as ResponseHandler.KEY_RESPONSE_TOKEN.
        httpClient.addHeader("X-Access-Auth-Token", ShareUtils.getInstance(this).getString("token"));
        DialogUIUtils.init(this);
        // This order matters: views must exist before listeners attach, and initData (in
        // AreaActivity, for example) uses views found in initView.
        initView();
        setListener();
        initData();


    }

    private void initWindow(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
        }
    }

    abstract protected void initView();

    abstract protected void setListener();

    abstract protected void initData();


    /**
     * The dialog is created once, so cancelable only takes effect on the first call that creates
     * it.
     */
    protected void showLoadingDialog(boolean cancelable) {

        // Created once, on first use.
        if (null == mProgressDialog) {
            mProgressDialog = DialogUtil.createProgressDiaolg(this, "加载中...", cancelable);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    protected void hideLoadingDialog(boolean cancelable) {
        // Also creates the dialog when none exists, so calling hide first does not fail on null.
        if (null == mProgressDialog ) {
            mProgressDialog = DialogUtil.createProgressDiaolg(this, "加载中...", cancelable);
        }
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    protected void showLoadingBar() {
        showLoadingBar(false);
    }

    public void hideLoadingBar() {
        mLoadingBar.hide();
    }

    public void showLoadingBar(boolean transparent) {
        // Transparent when asked; otherwise the main_bg color.
        mLoadingBar.setBackgroundColor(transparent ? Color.TRANSPARENT
                : getResources().getColor(R.color.main_bg));
        mLoadingBar.show();
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both give false.
     */
    public boolean isLoadingBarShow() {
        return mLoadingBar.getVisibility() == View.VISIBLE;
    }
}
