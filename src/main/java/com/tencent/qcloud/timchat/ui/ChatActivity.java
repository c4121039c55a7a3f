/*
 * Opens the conversation named by the identify and type extras, loads its stored messages, and
 * appends each message it sends once the SDK confirms the send. The msgs list is the only thing
 * the inner MsgAdapter reads, so every change to it is followed by notifyDataSetChanged. initData
 * writes to tv_title and needs the adapter already attached, so the views from initView must exist
 * before it runs.
 */
package com.tencent.qcloud.timchat.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.DialogUIUtils;
import com.zenmeza.qcst.Utils.Options;
import com.zenmeza.qcst.Utils.ShareUtils;
import com.zenmeza.qcst.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Text chat with one user (C2C) or in a group: the peers' messages on the left, the user's on the right.
 */
public class ChatActivity extends BaseActivity {
    private TextView tv_title;
    private ListView lv_chat;
    private EditText et_msg;
    private TIMConversation conversation;
    /**
     * Backing list for MsgAdapter, filled by the history callback and by each confirmed send.
     */
    private final List<TIMMessage> msgs = new ArrayList<>();
    private final MsgAdapter adapter = new MsgAdapter();
    /**
     * Avatar URLs for peer rows (the lefticon extra) and for the user's own rows (the usericon
     * preference). An empty or null URL leaves that ImageView as it is laid out.
     */
    private String leftIcon, rightIcon;

    /**
     * Sets only identify and type, so the title falls back to identify and the peer avatar stays
     * unloaded unless a caller adds the nickname and lefticon extras.
     */
    public static void navToChat(Context context, String identify, TIMConversationType type) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_chat);
        tv_title = (TextView) findViewById(R.id.tv_title);
        lv_chat = (ListView) findViewById(R.id.lv_chat);
        et_msg = (EditText) findViewById(R.id.et_msg);
        lv_chat.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        String identify = getIntent().getStringExtra("identify");
        TIMConversationType type = (TIMConversationType) getIntent().getSerializableExtra("type");
        String nickname = getIntent().getStringExtra("nickname");
        tv_title.setText(TextUtils.isEmpty(nickname) ? identify : nickname);
        leftIcon = getIntent().getStringExtra("lefticon");
        rightIcon = ShareUtils.getInstance(this).getString("usericon");
        conversation = TIMManager.getInstance().getConversation(type, identify);
        // Asks for at most 50 stored messages without naming a starting message. On success they
        // are appended in the order the SDK returns them; on failure a toast shows the SDK's
        // description.
        conversation.getMessage(50, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                DialogUIUtils.showToastCenter("获取消息失败：" + desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> list) {
                msgs.addAll(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_send:
                send();
                break;
        }
    }

    /**
     * Trims the input and rejects blank text with a toast. The field is cleared and the message
     * listed only in the success callback, so a failed send keeps the text for another try.
     */
    private void send() {
        String text = et_msg.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            DialogUIUtils.showToastCenter("消息不能为空");
            return;
        }
        TIMMessage msg = new TIMMessage();
        msg.setText(text);
        conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                DialogUIUtils.showToastCenter("发送失败：" + desc);
            }

            @Override
            public void onSuccess(TIMMessage sent) {
                et_msg.setText("");
                msgs.add(sent);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Presents msgs by position, and each item id is simply its position.
     */
    private class MsgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return msgs.size();
        }

        @Override
        public Object getItem(int position) {
            return msgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(ChatActivity.this, R.layout.item_chat, null);
                // Each side's avatar is the same on every row, so it is loaded once per row view.
                showIcon(leftIcon, (ImageView) convertView.findViewById(R.id.iv_left));
                showIcon(rightIcon, (ImageView) convertView.findViewById(R.id.iv_right));
            }
            TIMMessage msg = msgs.get(position);
            boolean self = msg.isSelf();
            // Both halves exist in every row and one is hidden per message, so a recycled row that
            // last showed the other side is reset correctly.
            convertView.findViewById(R.id.ll_left).setVisibility(self ? View.GONE : View.VISIBLE);
            convertView.findViewById(R.id.ll_right).setVisibility(self ? View.VISIBLE : View.GONE);
            ((TextView) convertView.findViewById(self ? R.id.tv_right : R.id.tv_left)).setText(msg.getText());
            return convertView;
        }

        /**
         * Does nothing for an empty or null URL; otherwise it loads through the shared list
         * options, which cache in memory and on disk.
         */
        private void showIcon(String url, ImageView iv) {
            if (!TextUtils.isEmpty(url)) {
                ImageLoader.getInstance().displayImage(url, iv, Options.getListOptions());
            }
        }
    }
}
