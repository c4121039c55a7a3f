/*
 * Reuses WebViewActivity's behavior and changes only the two extra names, before the lifecycle
 * methods read them.
 */
package com.zenmeza.qcst.activity;

/**
 * WebViewActivity started with the extras "url" and "title".
 */
public class WebViewDetailsActivity extends WebViewActivity {

    public WebViewDetailsActivity() {
        urlKey = "url";
        titleKey = "title";
    }
}
