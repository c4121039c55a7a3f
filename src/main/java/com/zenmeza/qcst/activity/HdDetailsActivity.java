/*
 * Shows one activity in a WebView and lets the user comment on it or register for it. initData
 * decodes the activity from the JSON "bean" extra and loads its ad URL, or else its activity URL.
 * It then sets the registration button from whether the user already takes part and from the
 * registration deadline. The register button asks for confirmation, then regist sends a request
 * whose reply switches the button to its registered state. A loading dialog shown in initData is
 * hidden by MyWebViewClient when the page finishes, and regist shows and hides its own.
 */
package com.zenmeza.qcst.activity;

import com.zenmeza.qcst.Utils.Constants;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.Utils.ScreenSizeUtil;
import com.zenmeza.qcst.Utils.T;
import com.zenmeza.qcst.bean.HuoDongBean;
import com.zenmeza.qcst.view.CommonDialog;
import com.zenmeza.qcst.wheel.widget.CommentDialogHD;

import cz.msebera.android.httpclient.Header;

/**
 * 活动详情
 */
public class HdDetailsActivity extends BaseActivity {

    private WebView webview;
    private ImageView iv_back;
    private TextView tv_title;
    /**
     * Decoded from the intent in initData; the comment dialog and the registration request both
     * use its id.
     */
    private HuoDongBean.HuoDong party;
    private Intent resultIntent = new Intent();
    private TextView replyBtn;
    private TextView registBtn;
    private View bottomLayout;
    private int screenWidth;
    CommentDialogHD dialog;
    private String status;
    private String url;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_webview_hd);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        webview = (WebView) findViewById(R.id.webview);
        bottomLayout = findViewById(R.id.party_detail_bottom);

        webview.getSettings().setJavaScriptEnabled(true);

        replyBtn = (TextView) findViewById(R.id.party_detail_comment_publish);
        registBtn = (TextView) findViewById(R.id.party_detail_regist_publish);
        screenWidth = ScreenSizeUtil.getScreenWidth(this);
        // Each bottom button takes half the screen width less one pixel: on a 1080-pixel-wide
        // screen both get 539, which leaves 2 pixels.
        replyBtn.getLayoutParams().width = screenWidth / 2 - 1;
        registBtn.getLayoutParams().width = screenWidth / 2 - 1;
    }


    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        replyBtn.setOnClickListener(this);
        registBtn.setOnClickListener(this);
    }

    private String mUrl;

    @Override
    protected void initData() {
        showLoadingDialog(true);
        Intent intent = getIntent();
        tv_title.setText(intent.getStringExtra("title"));

        // Everything below reads party, so the "bean" extra has to hold a serialized
        // HuoDongBean.HuoDong.
        party = new Gson().fromJson(intent.getStringExtra("bean"), HuoDongBean.HuoDong.class);

        // TextUtils.isEmpty treats null and "" alike, so the activity URL is used whenever adUrl
        // is null or empty.
        if(TextUtils.isEmpty(party.getAdUrl())){
            mUrl = party.getActivityUrl();
        }else {
            mUrl = party.getAdUrl();
        }
        webview.loadUrl(mUrl);
        webview.setWebViewClient(new MyWebViewClient());

        // Being registered already takes precedence over the deadline. Otherwise registration
        // stays open up to and including the moment currentTimeMillis equals regDeadline, because
        // only a strictly later time closes it. regDeadline is compared directly against
        // milliseconds.
        long currentTimeMillis = System.currentTimeMillis();
        if (party.isHasParticipant()) {
            registBtn.setText("已报名");
            registBtn.setClickable(false);
        } else if (!(currentTimeMillis > party.getRegDeadline())) {
            registBtn.setText("报名");
            registBtn.setClickable(true);
        } else {
            registBtn.setText("报名已截止");
            registBtn.setClickable(false);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.party_detail_comment_publish:
                // The comment dialog gets the activity id and an empty string, and it is kept in
                // the field dialog.
                dialog = new CommentDialogHD(this, party.getId(), "");
                dialog.show();
                break;
            case R.id.party_detail_regist_publish:
                // party is assigned in initData; this check keeps the confirm dialog from opening
                // while it is null.
                if (party != null) {
                    final CommonDialog dialog = new CommonDialog(this, "确定报名吗?", "确定", new CommonDialog.DialogClickListener() {
                        @Override
                        public void onClick(CommonDialog dialog) {
                            // Confirm runs regist, while cancel dismisses the dialog only if it is
                            // still showing.
                            regist();
                        }
                    }, "取消", new CommonDialog.DialogClickListener() {
                        @Override
                        public void onClick(CommonDialog dialog) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    dialog.show();
                }
                break;
        }
    }

    /**
     * Keeps the default URL handling; its only added behaviour is hiding the loading dialog from
     * initData once a page finishes.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideLoadingDialog(true);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown in super.onDestroy.
        if (webview != null) {
            webview.destroy();
        }
        super.onDestroy();
    }

    private void regist() {

        showLoadingDialog(true);
        // Registration is a GET to BASE_URL followed by companyActivity/participant/ and the
        // activity id.
        httpClient.get(Constants.BASE_URL + "companyActivity/participant/" + party.getId(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Registration counts as successful only when statuses_code resolves to
                        // 10001. Any other value shows a failure message and leaves the button
                        // clickable.
                        if (GsonUtil.resolveJson(new String(responseBody), "statuses_code") != 10001) {
                            T.showMsgS(HdDetailsActivity.this, "活动报名失败");
                            return;
                        }
                        T.showMsgS(HdDetailsActivity.this, "报名成功!");
                        registBtn.setText("已报名");
                        registBtn.setClickable(false);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                        Toast.makeText(HdDetailsActivity.this, "活动报名失败-" + throwable.toString(), Toast.LENGTH_SHORT)
                                .show();
                        // A network failure closes the whole screen after its message, whereas a
                        // rejected reply keeps the screen open.
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after success and failure alike, closing the dialog shown at the
                        // start of regist.
                        hideLoadingDialog(true);
                    }
                });
    }

    public static final String KEY_EXTRA_FLAG_LOCATION_ADDRESS = "Location_Address";
    public static final String KEY_EXTRA_FLAG_LOCATION_CITY = "Location_City";
    public static final String KEY_EXTRA_FLAG_LOCATION_PROVINCE = "Location_Province";

    private static final int REQUEST_CODE_REPLY = 101;
    private static final int REQUEST_CODE_REPLY_LIST = 102;
    private static final int MSG_CODE_RECEIVED_JS_PARTY_STATUS = 0x0401;
    private WebSettings webSettings;
    private FrameLayout webViewContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private int index;
    private ProgressBar progressBar;
    private View errorLayout;
    private TextView errorTv;
    private boolean hasError;
    private WebView webView;
}
