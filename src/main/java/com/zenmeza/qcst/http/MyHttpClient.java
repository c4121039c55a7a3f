/*
 * A static entry point, so fragments and dialogs reach the client without holding an HttpUtil
 * reference; it adds no configuration of its own.
 */
package com.zenmeza.qcst.http;

import com.loopj.android.http.AsyncHttpClient;

/**
 * The one AsyncHttpClient shared by activities, fragments and dialogs: HttpUtil's.
 */
public class MyHttpClient {
    public static AsyncHttpClient getHttpClient() {
        return HttpUtil.getInstance().getHttpClient();
    }
}
