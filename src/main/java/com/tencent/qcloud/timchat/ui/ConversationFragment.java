/*
 * Holds the state of a conversation list screen: a view and list view, an adapter over a list of
 * Conversation entries, a conversation presenter, user profile and group id lists, two special
 * conversation entries, and presenters for friendship and group management. No method here reads
 * or writes these fields.
 */
package com.tencent.qcloud.timchat.ui;

import android.view.View;
import android.widget.ListView;

import com.tencent.imsdk.TIMUserProfile;
import com.tencent.qcloud.presentation.presenter.ConversationPresenter;
import com.tencent.qcloud.presentation.presenter.FriendshipManagerPresenter;
import com.tencent.qcloud.presentation.presenter.GroupManagerPresenter;
import com.tencent.qcloud.timchat.adapters.ConversationAdapter;
import com.tencent.qcloud.timchat.model.Conversation;
import com.tencent.qcloud.timchat.model.FriendshipConversation;
import com.tencent.qcloud.timchat.model.GroupManageConversation;

import java.util.LinkedList;
import java.util.List;

/**
 * 会话界面
 */
public class ConversationFragment {
    private final String TAG = "ConversationFragment";


    private View view;
    private ListView listView;

    private ConversationAdapter adapter;
    /**
     * Starts as an empty LinkedList rather than null, so code that reads it before any load sees
     * zero entries.
     */
    private List<Conversation> conversationList = new LinkedList<>();

    private ConversationPresenter presenter;

    private List<TIMUserProfile> userInfoList;

    private List<String> groupList;

    private FriendshipConversation friendshipConversation;

    private GroupManageConversation groupManageConversation;

    private FriendshipManagerPresenter friendshipManagerPresenter;

    private GroupManagerPresenter groupManagerPresenter;


}
