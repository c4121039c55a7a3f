package com.zenmeza.qcst.http;

import com.loopj.android.http.AsyncHttpClient;

/**
 * The one AsyncHttpClient shared by activities, fragments and dialogs.
 */
public class MyHttpClient {
    private static AsyncHttpClient httpClient;

    public static synchronized AsyncHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new AsyncHttpClient();
            httpClient.setTimeout(20000);
        }
        return httpClient;
    }
}
