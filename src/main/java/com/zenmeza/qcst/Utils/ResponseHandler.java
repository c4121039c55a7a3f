/*
 * Adapts the HTTP library's text callbacks into two simpler abstract callbacks, onSuccess(String)
 * and onFailure(String, String), which subclasses implement. Each outcome first stores the
 * response headers in a field, so getHeaders() can read them afterwards. It then passes through
 * printResponse, which builds log lines for the status, request URI, headers and body. Only then
 * is the subclass callback invoked.
 */
package com.zenmeza.qcst.Utils;

import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public abstract class ResponseHandler extends TextHttpResponseHandler {
    /**
     * Header name for the access token; BaseActivity adds a request header with this same literal
     * name.
     */
    public static final String KEY_RESPONSE_TOKEN = "X-Access-Auth-Token";
    /**请求头*/
    private Header[] headers;

    /**
     * Returns the headers of the most recent response, or null before any response has arrived.
     */
    public Header[] getHeaders() {
        return headers;
    }

    public void setHeaders(Header[] headers) {
        this.headers = headers;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Failure records headers and logs, then hands the status and the answer (or the error) to
     * onFailure(String, String).
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // 请求头
        setHeaders(headers);
        // 打印响应数据
        printResponse(statusCode, headers, responseString, throwable);
        // If responseString is null or empty, errorMsg becomes String.valueOf(throwable), and that
        // is the text "null" when throwable is null too. For example, status 500 with body "err"
        // gives ("500", "err").
        onFailure(String.valueOf(statusCode), TextUtils.isEmpty(responseString) ? String.valueOf(throwable) : responseString);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // 请求头
        setHeaders(headers);

        // 打印返回数据
        printResponse(statusCode, headers, responseString, null);
        // The raw body goes to the subclass unchanged, so it may be null or empty.
        onSuccess(responseString);
        if (TextUtils.isEmpty(responseString)){
        }
    }
    public abstract void onSuccess(String response);
    public void onSuccess(ArrayList<String> listUpload){

    }
    /**
     * errorCode is usually the decimal status code, but callers such as VideoUploadCloud also pass
     * labels like "sign failed".
     */
    public abstract void onFailure(String errorCode,String errorMsg);

    /**
     * 打印响应结果
     * @param statusCode
     * @param headers
     * @param responseString
     * @param throwable
     */
    private void printResponse(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // A null throwable marks the success path, because onSuccess always passes null here.
        if (throwable==null){
            log("------http请求成功------");
        }else {
            log("------http请求失败------");
            log("异常描述：" + throwable.getMessage());
        }
        if (getRequestURI() != null) {
            log("请求地址：" + getRequestURI().toString());
        }
        log("响应状态码：" + statusCode);
        // For example, headers Content-Type: text/html and Server: x give
        // "Content-Type=text/html;Server=x;". Null headers give an empty string.
        StringBuffer headerSb = new StringBuffer();
        if (headers != null) {
            for (Header header : headers) {
                headerSb.append(header.getName()).append("=").append(header.getValue()).append(";");
            }
        }
        log("响应头：" + headerSb);
        log("响应数据：" + responseString);
    }
    // 打印log
    private void log(String log) {
    }
}
