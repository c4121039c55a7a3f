/*
 * A lazily created singleton holds one `AsyncHttpClient` with a 20-second timeout. Its two `post`
 * methods first put the stored "token" value into the `X-Access-Auth-Token` header. They then send
 * either a JSON string entity or `RequestParams` streamed as JSON.
 */
package com.zenmeza.qcst.http;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.zenmeza.qcst.Utils.FileUtil;
import com.zenmeza.qcst.Utils.ShareUtils;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class HttpUtil {

	private AsyncHttpClient httpClient;

	/**
	 * Created on the first `getInstance` call and shared by every later caller.
	 */
	private static HttpUtil instance;

	public static HttpUtil getInstance() {
		if (instance == null) {
			instance = new HttpUtil();
		}
		return instance;
	}

	private HttpUtil() {
		if (httpClient == null) {
			httpClient = new AsyncHttpClient() {
				// loopj hands every request the client's one context, so requests that run at once
				// would take each other's connection; each gets its own context over the shared one.
				@Override
				protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
						HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
					// Wrapping the shared context in a new `BasicHttpContext` lets each request
					// keep its own attributes while still reading the client's defaults.
					return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
							responseHandler, context);
				}
			};
		}
		// set the timeout in millis
		httpClient.setTimeout(20000);
	}

	public AsyncHttpClient getHttpClient() {
		return httpClient;
	}

	public static final String KEY_IM_TOKEN = "imToken";
	public static final String KEY_HEADER_TOKEN = "X-Access-Auth-Token";
	public static final String KEY_HEADER_MOBILEOS = "MobileOS";
	public static final String KEY_HEADER_APIVERSION = "ApiVersion";
	public static final String KEY_HEADER_VERSIONCODE = "VersionCode";

	/**
	 * A null entity is replaced by an empty JSON object, `{}`, so the body is always JSON; a
	 * non-null entity is logged first.
	 */
	public  void post(Context context, String url, StringEntity entity,
			AsyncHttpResponseHandler responseHandler) {
		if (entity != null) {
			try {
				Log.e("上传图片", "请求参数：" + FileUtil.streamToString(entity.getContent()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			JSONObject json = new JSONObject();
			try {
				// `StringEntity` throws `UnsupportedEncodingException` only for a bad charset; if
				// it does, `entity` stays null and is sent as is.
				entity = new StringEntity(json.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// The header is set on the shared client, so it replaces the previous value and goes out
		// with later requests too; it is read again on each call to pick up the current token.
		httpClient.addHeader(KEY_HEADER_TOKEN,ShareUtils.getInstance(context).getString("token"));
		httpClient.post(context, url, entity, "application/json",
				responseHandler);
	}

	public void post(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		if (params == null) {
			// A null params object becomes an empty one, so the JSON streamer still sends a body.
			params = new RequestParams();
		}

		// Sends the params as a JSON body instead of form encoding.
		params.setUseJsonStreamer(true);
		httpClient.addHeader(KEY_HEADER_TOKEN,ShareUtils.getInstance(context).getString("token"));
		httpClient.post(context, url, params, responseHandler);
	}

}
