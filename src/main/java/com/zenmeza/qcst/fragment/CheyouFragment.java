/*
 * Searches users by a keyword from the fragment arguments and lists them, loading further pages
 * from the list footer. initData sends a GET with page, userId and key, and setData turns the
 * parsed reply into adapter updates: replace on page 0, append afterwards. page is the shared
 * cursor that a top swipe resets, onLoadMore advances and a failed request steps back. Tapping a
 * row opens a one-to-one chat with that user.
 */
package com.zenmeza.qcst.fragment;

import com.zenmeza.qcst.Utils.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.adapter.CheyouAdapter;
import com.zenmeza.qcst.bean.CheyouBean;
import com.zenmeza.qcst.view.pullrefresh.ExpertXListView;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 搜索车友
 */
public class CheyouFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener,
        ExpertXListView.IXListViewListener, AdapterView.OnItemClickListener{
    private ExpertXListView mListView;
    private SwipyRefreshLayout swipe_refresh;
    private CheyouAdapter adapter;
    /**
     * Zero-based page index sent with each request; 0 means a fresh result set that replaces the
     * list.
     */
    private int page = 0;
    private String userid = "1";
    private TextView tv_empty;
    private String key = "";
    /**
     * Set from the page-0 reply; onItemClick looks rows up in it by position.
     */
    List<CheyouBean.User> userList;

    @Override
    protected void initView(View rootView,Bundle args) {
        Bundle bundle = getArguments();
        // Without arguments the key stays empty; a missing keyword makes getString return null,
        // which TextUtils.isEmpty also treats as empty, so no request is sent.
        key = bundle != null ? bundle.getString("keyword") : "";
        tv_empty = (TextView) rootView.findViewById(R.id.tv_empty);
        swipe_refresh = (SwipyRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(this);
        swipe_refresh.setColorSchemeResources(R.color.refresh_red, R.color.refresh_blue, R.color.refresh_yellow, R.color.refresh_green);
        mListView = (ExpertXListView) rootView.findViewById(R.id.listView);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(true);
        // Refreshing comes from the outer SwipyRefreshLayout, so the list's own pull-to-refresh is
        // off and its header view removed, leaving only the footer for load-more.
        mListView.setPullRefreshEnable(false);
        mListView.removeHeaderView(mListView.getHeaderView());
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        if (TextUtils.isEmpty(key)){
            onLoad();
        }else {
            // Only the first page shows the blocking dialog; onFinish hides it after success or
            // failure alike.
            if (page ==0){
                showLoadingDialog(true);
            }
            // Example: page 2 with key abc requests Constants.BASE_URL +
            // user/getUserList?page=2&userId=1&key=abc.
            httpClient.get(Constants.BASE_URL + "user/getUserList" + "?page=" + page + "&userId=" + userid + "&key="+key, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = new String(responseBody);
                    CheyouBean cheyouBean = GsonUtil.GsonToBean(response, CheyouBean.class);
                    setData(cheyouBean);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
                    // Undo onLoadMore's increment so the next load-more asks for the same page
                    // again; page 0 stays 0.
                    if (page > 0) page--;
                    onLoad();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    hideLoadingDialog(true);
                }
            });
        }
    }
    /**
     * Only status 10001 touches the list: an empty first page shows the empty view and returns
     * early, a non-empty first page replaces the adapter's contents, creating the adapter once,
     * and later pages append or end paging.
     */
    private void setData(CheyouBean cheyouBean) {
        if(cheyouBean.getStatuses_code().equals("10001")){
            if (page == 0) {
                //初始化
                if (cheyouBean.getUserList().size() == 0) {
                    setEmpty();//没有数据
                    onLoad();
                    return;
                }
            }
        }
        if(cheyouBean.getStatuses_code().equals("10001")){
            if (page ==0){
                userList = cheyouBean.getUserList();
                if (adapter == null) {
                    adapter = new CheyouAdapter(getActivity(), userList);
                    mListView.setAdapter(adapter);
                } else {
                    adapter.setResult(userList);
                    adapter.notifyDataSetChanged();
                }
            }else {
                // An empty later page ends paging with the no-more footer and leaves the adapter
                // as it is.
                if (cheyouBean.getUserList().size()==0){
                    mListView.stopLoadMore();
                    mListView.hintFooterStr("没有更多了");
                }else {
                    adapter.add(cheyouBean.getUserList());
                    adapter.notifyDataSetChanged();
                }
            }
        } else { // a page past the end answers another status
            mListView.stopLoadMore();
            mListView.hintFooterStr("没有更多了");
        }
        // Every path, the early return included, finishes with onLoad so both indicators stop.
        onLoad();
    }

    private void setEmpty() {
        tv_empty.setVisibility(View.VISIBLE);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.refresh_layout;
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top reloads; more pages come from the list footer instead.
        if(direction==SwipyRefreshLayoutDirection.TOP) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.up_from_bottom);
            mListView.setAnimation(animation);
            // Reset before initData so setData takes the replace branch.
            page = 0;
            initData();
        }
    }

    /**
     * Left empty because the list's own pull-to-refresh is disabled in initView.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Advanced before the request; onFailure steps it back if the request fails.
        page++;
        initData();
    }

    /**
     * Shared finish step: shows the swipe layout and stops its spinner and the footer's loading
     * state.
     */
    private void onLoad() {
        swipe_refresh.setVisibility(View.VISIBLE);
        swipe_refresh.setRefreshing(false);
        mListView.stopLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ChatActivity gets the user's id as identify, the C2C conversation type, and the avatar
        // and nickname for display.
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("identify", userList.get(position).getId());
        intent.putExtra("type", TIMConversationType.C2C);
        intent.putExtra("lefticon",userList.get(position).getAvatarFile());
        intent.putExtra("nickname", userList.get(position).getNickname());
        startActivity(intent);
    }

}
