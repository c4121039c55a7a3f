/*
 * An abstract loopj text handler turns the status-code callbacks into two string callbacks,
 * `onSuccess(String)` and `onFailure(String, String)`, which subclasses implement. Both paths
 * first store the response headers, so a subclass can call `getHeaders` from inside its callback.
 * On success the response is passed through `printResponse` before it is forwarded, and afterwards
 * a body that looks like a JSON object is parsed to read a token field. `ERR_CODE` lists HTTP
 * statuses and numeric codes for users, posts, activities and the mall; none of them are read in
 * this class.
 */
package com.zenmeza.qcst.http;

import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseHandler extends TextHttpResponseHandler {

	/**
	 * Holds the headers from the most recent success or failure, and is null before any response
	 * arrives.
	 */
	private Header[] headers;

	public static final String KEY_RESPONSE_TOKEN = "X-Access-Auth-Token";

	/**
	 * 错误状态码
	 */
	public class ERR_CODE {
		/**
		 * The codes 200 to 500 follow HTTP status meanings, while the codes from 1000 up are
		 * grouped by area.
		 */
		public static final int UNKNOW = 0;

		// 通用错误
		public static final int INVALID_PARAMS = 400; // 请求的参数不满足要求
		public static final int FORBIDDEN = 403; // 没有权限访问资源
		public static final int INVALID_URL = 404; // URL 不存在
		public static final int SUCCESS = 200; // 请求成功
		public static final int SUCCESS_WITH_DATA = 201;
		public static final int SUCCESS_WITHOUT_DATA = 204;
		public static final int NOT_MODIFIED = 304; // 资源没有修改

		public static final int INVALID_INTERNAL = 500; // 内部服务错误
		public static final int AUTHEN_FAILED = 401; // 身份验证失败
		public static final int DUPLICATED = 409; // 资源重复

		// 用户错误
		public static final int USER_NOT_FOUND = 1001; // 用户(账户）不存在
		public static final int USER_IS_EXIST = 1002; // 用户（账户）已经存在
		public static final int INVALID_PASSWORD = 1003; // 错误的密码
		public static final int INVALID_MSG_CODE = 1004; // 错误的验证码
		public static final int INVALIDE_INVALIDATE_CODE = 1005; // 错误的邀请码
		public static final int INVALID_TOKEN = 1006; // 错误的token
		public static final int EXPIRED_TOKEN = 1007; // 过期的token
		public static final int SEND_MSG_CODE_FAIL = 2000; //发送验证码失败
		public static final int USER_DELETED = 1000; // 用户不存在或已被删除

		// 帖子错误
		public static final int POST_NOT_FOUND = 3000;
		public static final int POST_DELETED = 3001;

		// 活动错误
		public static final int ACTIVITY_NOT_FOUND = 4000; // 活动不存在
		public static final int ACTIVITY_REG_STOPPED = 4001; // 暂停报名
		public static final int ACTIVITY_CANCELED = 4002; // 活动已取消
		public static final int ACTIVITY_FINISHED = 4003; // 活动已结束
		public static final int ACTIVITY_DELETED = 4004; // 活动已被删除
		public static final int ACTIVITY_REG_LIMIT = 4005; // 报名频率限制
		public static final int ACTIVITY_HAS_REG = 4006; // 已经报名

		// 商城错误
		public static final int MALL_NO_ENOUGH_RESERVE = 5001; //库存不足
	}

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

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		// The headers are kept, and the status and the answer (or the error) go to
		// onFailure(String, String).
		setHeaders(headers);
		// For example, a 500 with an empty body becomes ("500", throwable.toString()), and a null
		// throwable becomes "null".
		onFailure(String.valueOf(statusCode), TextUtils.isEmpty(responseString) ? String.valueOf(throwable) : responseString);
	}

	private void logout(){
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		// The headers are stored before the subclass callback runs, so `getHeaders` inside it sees
		// this response.
		setHeaders(headers);
		printResponse(statusCode, headers, responseString, null);

		// The subclass callback runs before the token check below, so an exception thrown there
		// skips that check.
		this.onSuccess(responseString);

		// Only bodies that start with "{" are parsed; a `JSONException` is printed and not passed
		// on to `onFailure`.
		if (!TextUtils.isEmpty(responseString) && responseString.startsWith("{")) {
			try {
				JSONObject jsonObj = new JSONObject(responseString);
				if (jsonObj != null) {
					// `optString` returns an empty string when the key is absent.
					String token = jsonObj.optString(KEY_RESPONSE_TOKEN);
					TextUtils.isEmpty(token);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public abstract void onSuccess(String responseString);

	/**
	 * A default no-op overload that subclasses may override; this class never calls it.
	 */
	public void onSuccess(ArrayList<String> response) {
	}

	public abstract void onFailure(String errCode, String errDes);

	/**
	 * Its only caller passes a null throwable, so the success heading is the branch taken.
	 */
	private void printResponse(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		//打印日志
		if (throwable == null) {
			log("------http请求成功------");
		} else {
			log("------http请求失败------");
			log("异常描述：" + throwable.getMessage());
		}
		if (getRequestURI() != null) {
			log("请求地址：" + getRequestURI().toString());
		}
		log("响应状态码：" + statusCode);
		StringBuffer headerSb = new StringBuffer();
		if (headers != null) {
			for (Header header : headers) {
				// For example, two headers come out as "A=1;B=2;".
				headerSb.append(header.getName()).append("=").append(header.getValue()).append(";");
			}
		}
		log("响应头：" + headerSb);
		log("响应数据：" + responseString);
	}

	private void log(String msg) {
	}
}
