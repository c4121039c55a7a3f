/*
 * Collects four fields, validates them in order and posts them through HttpUtil to
 * Constants.CREATE_HUODONG; the first failing check shows its toast and nothing is sent. The two
 * dates travel as the longs that TimeUtil.date2Stamp returns, and the club comes from the infoid
 * extra. A loading dialog covers the request, and the screen closes only when the response reports
 * success.
 */
package com.zenmeza.qcst.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.Constants;
import com.zenmeza.qcst.Utils.DialogUIUtils;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.Utils.TimeUtil;
import com.zenmeza.qcst.http.HttpUtil;

import cz.msebera.android.httpclient.Header;

/**
 * Creates an event (topic, place, begin date, registration deadline) for the club in "infoid",
 * or a user event when it is empty.
 */
public class CreateHDActivity extends BaseActivity {
    private EditText et_topic, et_place, et_begin_time, et_deadline;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_create_hd);
        et_topic = (EditText) findViewById(R.id.et_topic);
        et_place = (EditText) findViewById(R.id.et_place);
        et_begin_time = (EditText) findViewById(R.id.et_begin_time);
        et_deadline = (EditText) findViewById(R.id.et_deadline);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_create).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.tv_title)).setText("创建活动");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_create:
                // The text is trimmed, so a field holding only spaces counts as empty.
                String topic = et_topic.getText().toString().trim();
                String place = et_place.getText().toString().trim();
                // date2Stamp gives 0 for an empty or unparsable yyyy-MM-dd date.
                long begin = TimeUtil.date2Stamp(et_begin_time.getText().toString().trim());
                long deadline = TimeUtil.date2Stamp(et_deadline.getText().toString().trim());
                // Checks run in the order topic, place, begin, deadline, so an empty topic is
                // reported even when the dates are also missing.
                if (TextUtils.isEmpty(topic)) {
                    DialogUIUtils.showToastCenter("活动主题不能为空");
                } else if (TextUtils.isEmpty(place)) {
                    DialogUIUtils.showToastCenter("活动地点不能为空");
                } else if (begin == 0) {
                    DialogUIUtils.showToastCenter("请输入开始日期，如2024-05-01");
                } else if (deadline == 0) {
                    DialogUIUtils.showToastCenter("请输入报名截止日期，如2024-04-28");
                } else {
                    request(topic, place, begin, deadline);
                }
                break;
        }
    }

    private void request(String topic, String place, long begin, long deadline) {
        RequestParams params = new RequestParams();
        params.put("topic", topic);
        params.put("destDesc", place);
        params.put("beginTime", begin);
        params.put("regDeadline", deadline);
        // Read when the request is sent; without the infoid extra, getStringExtra gives null.
        params.put("groupId", getIntent().getStringExtra("infoid"));
        showLoadingDialog(true);
        HttpUtil.getInstance().post(this, Constants.CREATE_HUODONG, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // The body is decoded with Android's default charset, UTF-8. Success needs
                // statuses_code to equal 10001; an unreadable body gives 0 from resolveJson, falls
                // to the failure toast, and leaves the form open for another try.
                if (10001 == GsonUtil.resolveJson(new String(bytes), "statuses_code")) {
                    DialogUIUtils.showToastCenter("创建活动成功");
                    finish();
                } else {
                    DialogUIUtils.showToastCenter("创建活动失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUIUtils.showToastCenter("创建活动失败");
            }

            // onFinish follows both onSuccess and onFailure, so the loading dialog is hidden
            // however the request ends.
            @Override
            public void onFinish() {
                hideLoadingDialog(true);
            }
        });
    }
}
