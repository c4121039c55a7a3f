/*
 * Loads a page into a WebView, taking its URL and bar title from intent extras whose names are
 * held in urlKey and titleKey. initView finds the view, setListener wires the back icon and the
 * client, and initData turns on JavaScript and DOM storage before loading the URL. The system back
 * key steps back through the page history first and closes the screen only when there is no
 * history left.
 */
package com.zenmeza.qcst.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenmeza.qcst.R;

/**
 * Title bar and a WebView for the URL in the "webview_url" extra, titled by "webview_title".
 */
public class WebViewActivity extends BaseActivity {
    // Subclasses started with other extra names set these in their constructor.
    protected String urlKey = "webview_url";
    protected String titleKey = "webview_title";
    private WebView webView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_webview);
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        // Links open inside this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        // Settings are applied before loadUrl, so the first page already runs with them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra(titleKey));
        webView.loadUrl(getIntent().getStringExtra(urlKey));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
