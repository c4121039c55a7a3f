/*
 * Shows a full-width dialog pinned to the bottom of the screen that collects comment text and
 * posts it to the server's post/comment endpoint. When id is empty, the comment goes on the post
 * infoid; otherwise it is a reply to the comment id. The constructor stores the ids, and onCreate
 * builds the view, listeners and window layout. Clicking send checks the text, disables the button
 * and calls requestData. On success, the parsed comment is handed to the hosting Context, which
 * must implement CallBack, and the dialog closes.
 */
package com.zenmeza.qcst.wheel.widget;

import com.zenmeza.qcst.Utils.Constants;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.DialogUIUtils;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.Utils.ShareUtils;
import com.zenmeza.qcst.bean.CommentInfoBean;
import com.zenmeza.qcst.http.HttpUtil;
import com.zenmeza.qcst.http.MyHttpClient;

import cz.msebera.android.httpclient.Header;

public class CommentDialog extends AlertDialog {

    private BackEditText editText;
    private Button send;
    protected AsyncHttpClient httpClient;
    /**
     * infoid is the post id, and id is the target comment id, where null or empty means a
     * top-level comment. content is captured just before each request.
     */
    private String infoid, id, content;
    private Context context;

    public CommentDialog(@NonNull Context context, String infoid, String id) {
        // Delegates to the themed constructor first and then sets the fields; they are in place
        // before onCreate runs on first show.
        this(context, R.style.CustomDialog);
        this.context = context;
        this.infoid = infoid;
        this.id = id;
        httpClient = MyHttpClient.getHttpClient();
        httpClient.addHeader("X-Access-Auth-Token", ShareUtils.getInstance(getContext()).getString("token"));
    }

    protected CommentDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Called with type 1 for a top-level comment and 2 for a reply, along with the comment parsed
     * from the server reply.
     */
    public interface CallBack {
        void process(int type, CommentInfoBean.CommentInfo commentInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(getContext());
    }

    private void init(Context context) {
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        View dialog_view = View.inflate(context, R.layout.dialog_comment, null);
        initView(dialog_view);
        initListener();
        // Listeners are attached before the content view is set. The window attributes are applied
        // afterwards: full width, height wrapping the content, and bottom gravity.
        setContentView(dialog_view);

        WindowManager.LayoutParams dialog_params = getWindow().getAttributes();
        dialog_params.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog_params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Window dialog_window = getWindow();
        dialog_window.setGravity(Gravity.BOTTOM);
        dialog_window.setAttributes(dialog_params);
    }

    private void initListener() {

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window work with the input
                // method, so the soft keyboard can open when the text field gains focus.
                if (hasFocus) {
                    getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    //设置软键盘的模式：SOFT_INPUT_STATE_ALWAYS_VISIBLE  软键盘总是显示
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        editText.setCallBack(new BackEditText.PressBackCallBack() {
            @Override
            public void callBack() {
                // A back press reported by BackEditText closes the whole dialog.
                dismiss();
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty or whitespace-only text only shows a toast and sends nothing.
                if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                    Toast.makeText(getContext(), "评论点什么吧", Toast.LENGTH_SHORT).show();
                } else {
                    // Disabling the button blocks duplicate submissions while a request is in
                    // flight; onFinish enables it again.
                    send.setClickable(false);
                    content = editText.getText().toString().trim();
                    requestData();
                }
            }
        });
    }

    private void initView(View dialog_view) {
        editText = (BackEditText) dialog_view.findViewById(R.id.edit_text);
        // Reply mode replaces the layout's hint with a grey "回复" hint.
        if (!TextUtils.isEmpty(id)) {
            editText.setHintTextColor(Color.parseColor("#7B7B7B"));
            editText.setHint("回复");
        }
        send = (Button) dialog_view.findViewById(R.id.send);
    }

    private void requestData() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("postId", infoid);
        requestParams.put("content", content);
        // For example, id null sends targetTypeId POST with no targetId, while id "42" sends REPLY
        // with targetId 42.
        if (TextUtils.isEmpty(id)) {
            requestParams.put("targetTypeId", "POST");
        } else {
            requestParams.put("targetTypeId", "REPLY");
            requestParams.put("targetId", id);
        }
        HttpUtil.getInstance().post(context, Constants.BASE_URL + "post/comment", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Decodes the response body with the platform default charset.
                String json = new String(bytes);
                int code = GsonUtil.resolveJson(json, "statuses_code");
                // Only status 10001 counts as success. Any other code shows a failure toast and
                // leaves the dialog open with its text.
                if (code == 10001) {
                    DialogUIUtils.showToastCenter("评论成功!");
                    CommentInfoBean commentInfoBean = GsonUtil.GsonToBean(json, CommentInfoBean.class);
                    // Casts the Context passed to the constructor, so a host that doesn't
                    // implement CallBack throws ClassCastException here. The type passed is 1 when
                    // id is empty and 2 otherwise.
                    callBack((CallBack) context, commentInfoBean.getCommentInfo(), TextUtils.isEmpty(id) ? 1 : 2);
                    dismiss();
                } else {
                    DialogUIUtils.showToastCenter("评论失败!");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On a transport or HTTP error, the dialog stays open so the user can resend.
                DialogUIUtils.showToastCenter("请求失败!");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so send is enabled again even after a
                // dismiss.
                send.setClickable(true);
            }
        });
    }

    private void callBack(CallBack callBack, CommentInfoBean.CommentInfo commentInfo, int type) {
        callBack.process(type, commentInfo);
    }
}
