/*
 * Shows the square tab: a paged feed of posts under a header that holds a grid of users and
 * shortcuts for posting, all wrapped in a pull-to-refresh layout. The page field drives each
 * request. Page 0 is a full reload that replaces both the post list and the user grid, while
 * higher pages, reached by load-more, only append posts. Every request ends with onLoad, which
 * stops both the refresh spinner and the load-more footer. A broadcast receiver, registered in
 * initView and unregistered in onDestroy, updates the like and reply counts of posts already shown
 * by their index, and onStop releases any playing video.
 */
package com.zenmeza.qcst.fragment;

import com.zenmeza.qcst.Utils.Constants;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.Utils.ShareUtils;
import com.zenmeza.qcst.activity.PostDetails;
import com.zenmeza.qcst.activity.ReleaseVideoActivity;
import com.zenmeza.qcst.activity.SearchActivity;
import com.zenmeza.qcst.activity.UserInfoActivity;
import com.zenmeza.qcst.activity.WritePostActivity;
import com.zenmeza.qcst.adapter.SquareAdapter;
import com.zenmeza.qcst.adapter.SquareGridAdapter;
import com.zenmeza.qcst.bean.SquareBean;
import com.zenmeza.qcst.view.MyGrideView;
import com.zenmeza.qcst.view.pullrefresh.ExpertXListView;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;

import cz.msebera.android.httpclient.Header;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.Serializable;
import java.util.List;

public class TabSquareFragment extends BaseVideoFragment implements SwipyRefreshLayout.OnRefreshListener, ExpertXListView.IXListViewListener, View.OnClickListener {
    private ExpertXListView mListView;
    private SquareAdapter squareAdapter;
    private SquareGridAdapter squareGridAdapter;
    /**
     * Set only by a page-0 response; row clicks and the broadcast receiver index into it.
     */
    private List<SquareBean.Post> postList;
    View headerView;
    /**
     * Zero-based page sent to the server; 0 means reload from scratch, and onLoadMore raises it by
     * one.
     */
    int page = 0;
    private SwipyRefreshLayout swipe_refresh;
    private TextView tv_search;
    private LinearLayout ll_live;
    private LinearLayout ll_pic;
    private LinearLayout ll_video;
    private MyGrideView grid_userlist;
    private List<SquareBean.User> userList;

    @Override
    protected int getLayoutId() {
        return R.layout.tab_square;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        tv_search = view.findViewById(R.id.tv_search);
        swipe_refresh = (SwipyRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(this);
        swipe_refresh.setColorSchemeResources(R.color.refresh_red, R.color.refresh_blue, R.color.refresh_yellow, R.color.refresh_green);
        mListView = view.findViewById(R.id.listView);
        mListView.setXListViewListener(this);
        // The XListView's own pull-to-refresh is disabled and its built-in header removed, so a
        // top refresh comes only from the SwipyRefreshLayout and load-more only from the list
        // footer.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.removeHeaderView(mListView.getHeaderView());
        // Added as the only list header, so post rows start at position 1.
        headerView = View.inflate(getActivity(), R.layout.header_tab_square, null);
        grid_userlist = (MyGrideView) headerView.findViewById(R.id.grid_userlist);
        mListView.addHeaderView(headerView);
        ll_live = headerView.findViewById(R.id.ll_live);
        ll_pic = headerView.findViewById(R.id.ll_pic);
        ll_video = headerView.findViewById(R.id.ll_video);
        ll_live.setOnClickListener(this);
        ll_pic.setOnClickListener(this);
        ll_video.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        // The grid has no header, so position indexes userList directly; userList is set before
        // the grid gets an adapter, so it is non-null whenever a cell can be tapped.
        grid_userlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("userid", userList.get(position).getId());
                intent.setClass(getActivity(), UserInfoActivity.class);
                startActivity(intent);
            }
        });
        // The receiver stays registered on the activity from here until onDestroy.
        registerBoradcastReceiver();
    }

    @Override
    protected void initData() {
        // Only the first page shows the dialog; later pages rely on the list footer as their
        // loading indicator.
        if (page == 0)
            showLoadingDialog(true);
        String url = Constants.BASE_URL + "post/getIndexList?page=" + page;
        // The stored token is set as a header on the shared client before each request.
        httpClient.addHeader("X-Access-Auth-Token", ShareUtils.getInstance(getActivity()).getString("token"));
        httpClient.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                SquareBean bean = GsonUtil.GsonToBean(response, SquareBean.class);
                setData(bean);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingDialog(true);
                // onLoad runs after success and failure alike, so the indicators always stop even
                // when setData never ran.
                onLoad();
            }
        });

        // The row listener is set again on every request, and each call replaces the previous one.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position 0 is the header view
                if (position < 1)
                    return;
                Intent intent = new Intent();
                // position - 1 is used both as the list index and as key_item_index, e.g. the
                // first post, at position 1, sends index 0.
                intent.putExtra("obj", (Serializable) postList.get(position - 1));
                intent.putExtra("key_item_index", position - 1);
                intent.setClass(getActivity(), PostDetails.class);
                startActivity(intent);
            }
        });
    }

    private void setData(SquareBean bean) {
        // Any status other than "10001" is treated as the end of the feed.
        if (bean.getStatuses_code().equals("10001")) {
            // Page 0 replaces the posts and the user grid; any later page only appends posts.
            if (page == 0) {
                postList = bean.getPostList();
                if (squareAdapter == null) {
                    squareAdapter = new SquareAdapter(getActivity(), postList);
                    mListView.setAdapter(squareAdapter);
                } else {
                    squareAdapter.setResult(postList);
                    squareAdapter.notifyDataSetChanged();
                }

                userList = bean.getUserList();
                if (squareGridAdapter == null) {
                    squareGridAdapter = new SquareGridAdapter(getActivity(), userList);
                    grid_userlist.setAdapter(squareGridAdapter);
                } else {
                    squareGridAdapter.setResult(userList);
                    squareGridAdapter.notifyDataSetChanged();
                }

            } else {
                // Appending relies on squareAdapter having been created by an earlier successful
                // page 0.
                squareAdapter.add(bean.getPostList());
                squareAdapter.notifyDataSetChanged();
            }
        } else {
            // Stops load-more and swaps the footer text for the end-of-list hint.
            mListView.stopLoadMore();
            mListView.hintFooterStr("没有更多了");
        }
        onLoad();
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top resets to page 0 and reloads; the other direction does nothing.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            Animation animation= AnimationUtils.loadAnimation(getActivity(),
                    R.anim.up_from_bottom);
            mListView.setAnimation(animation);
            page = 0;
            // Resetting page to 0 before the request makes setData replace the list instead of
            // appending.
            initData();
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Advances the page before requesting, e.g. after page 0 the first load-more asks for
        // page=1, and setData appends its posts.
        page += 1;
        initData();
    }

    private void onLoad() {
        // Called both from setData and from onFinish; repeating it only stops indicators that are
        // already stopped.
        swipe_refresh.setVisibility(View.VISIBLE);
        swipe_refresh.setRefreshing(false);
        mListView.stopLoadMore();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_search:
                intent.setClass(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_live:
                Toast.makeText(getActivity(), "live", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_pic:
                intent.setClass(getActivity(), WritePostActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_video:
                intent.setClass(getActivity(), ReleaseVideoActivity.class);
                startActivity(intent);
                break;
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or an empty action is ignored before the switch.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            switch (action) {
                case "com.idailycar.chemahe.action.PRAISE_COMPLETE":
                    // The index falls back to 0 when the extra is missing, so it is still
                    // range-checked before use.
                    int index = intent.getIntExtra("index", 0);
                    if (!isValidPostIndex(index)) {
                        break;
                    }
                    // The like count is stored as a string, so it is parsed, incremented and
                    // written back, e.g. "12" becomes "13"; parseInt throws if the stored text is
                    // not a decimal integer.
                    int likeCount = Integer.parseInt(postList.get(index).getLikeCount());
                    postList.get(index).setLiked(true);
                    postList.get(index).setLikeCount((likeCount + 1) + "");
                    squareAdapter.notifyDataSetChanged();
                    break;
                case "com.idailycar.chemahe.action.COMMENT_COMPLETE":
                    int commentIndex = intent.getIntExtra("index", 0);
                    if (!isValidPostIndex(commentIndex)) {
                        break;
                    }
                    // The reply count is replaced with the string sent in the broadcast,
                    // unchanged.
                    String comments = intent.getStringExtra("comments");
                    postList.get(commentIndex).setReplyCount(comments);
                    squareAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * True only when both the list and the adapter exist and 0 <= index < size, e.g. with 10
     * posts, index 10 is rejected.
     */
    private boolean isValidPostIndex(int index) {
        return postList != null && squareAdapter != null && index >= 0 && index < postList.size();
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same activity it was registered on in initView, before the
        // superclass finishes destroying the fragment.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Listens for exactly the two actions mBroadcastReceiver handles; a new case there also needs
     * an addAction here.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.idailycar.chemahe.action.PRAISE_COMPLETE");
        myIntentFilter.addAction("com.idailycar.chemahe.action.COMMENT_COMPLETE");
        // 注册广播
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases every video player when the fragment stops, so no video keeps playing while the
        // tab is not visible.
        JCVideoPlayer.releaseAllVideos();
    }

}
