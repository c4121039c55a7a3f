/*
 * Shows a paged list of users fetched from the fans-or-attention endpoint for the "keyword"
 * argument, and opens a one-to-one chat when a row is tapped. initData builds the request from
 * page and key. setData either replaces the list on page 0 or appends later pages. onLoad then
 * stops both loading indicators. A pull from the top of the swipe layout resets page to 0, while
 * the list's load-more callback increments page before requesting, and a failed request steps it
 * back so that page is asked for again.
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

public class CheyouListFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener, ExpertXListView.IXListViewListener,AdapterView.OnItemClickListener {

    /**
     * Zero-based page index sent to the server; 0 marks a fresh load that replaces the list and
     * shows the loading dialog.
     */
    private int page = 0;
    private String userid = "1";
    private CheyouAdapter adapter;
    /**
     * Sent as the type query parameter; when it is empty or null, initData makes no request at
     * all.
     */
    private String key = "";
    private TextView tv_empty;
    private SwipyRefreshLayout swipe_refresh;
    private ExpertXListView mListView;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Bundle bd = getArguments();
        if (bd != null) {
            // getString yields null when the bundle lacks "keyword"; the TextUtils.isEmpty check
            // in initData treats null the same as empty.
            key = bd.getString("keyword");
        } else {
            key = "";
        }
        tv_empty = (TextView) view.findViewById(R.id.tv_empty);
        swipe_refresh = (SwipyRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(this);
        swipe_refresh.setColorSchemeResources(R.color.refresh_red, R.color.refresh_blue,
                R.color.refresh_yellow, R.color.refresh_green);

        mListView = (ExpertXListView) view.findViewById(R.id.listView);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(true);
        // Pull-down refresh is handled by the surrounding SwipyRefreshLayout, so the list's own
        // refresh header is disabled and removed.
        mListView.setPullRefreshEnable(false);
        mListView.removeHeaderView(mListView.getHeaderView());
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // Without a key nothing is fetched; onLoad only resets the indicators.
        if (TextUtils.isEmpty(key)){
            onLoad();
        }else {
            // Only the first page shows the blocking dialog; later pages rely on the list footer.
            if (page == 0)
                showLoadingDialog(true);
            String url = Constants.BASE_URL + "attention/findFansOrAttention?page=" + page + "&type=" + key;
            httpClient.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = new String(responseBody);
                    CheyouBean bean = GsonUtil.GsonToBean(response, CheyouBean.class);
                    setData(bean);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
                    // Undoes the increment from onLoadMore so the failed page is requested again,
                    // and keeps page from going below 0. Example: page 2 fails, page drops to 1,
                    // and the next load-more asks for page 2 again.
                    if (page > 0) page--;
                    onLoad();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after both success and failure, so the dialog opened for page
                    // 0 is closed either way.
                    hideLoadingDialog(true);
                }
            });
        }

    }

    /**
     * Set from first-page responses; onItemClick reads it by the tapped position.
     */
    List<CheyouBean.User> userList;
    private void setData(CheyouBean bean) {

        // Status 10001 with no users on the first page means the search found nothing, so the
        // empty text is shown and the adapter is left untouched.
        if (bean.getStatuses_code().equals("10001") && page == 0 && bean.getUserList().size() == 0){
            setEmpty();
            onLoad();
            return;
        }

        if (bean.getStatuses_code().equals("10001")) {
            // Page 0 replaces the content: the adapter is created once and reused by later
            // refreshes through setResult.
            if (page == 0) {
                userList = bean.getUserList();
                if (adapter == null) {
                    adapter = new CheyouAdapter(getActivity(), userList);
                    mListView.setAdapter(adapter);
                } else {
                    adapter.setResult(userList);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // An empty later page marks the end: loading stops and the footer shows the
                // no-more text.
                if (bean.getUserList().size() == 0) {
                    mListView.stopLoadMore();
                    mListView.hintFooterStr("没有更多了");
                } else {
                    adapter.add(bean.getUserList());
                    adapter.notifyDataSetChanged();
                }
            }
        } else { // a page past the end answers another status
            mListView.stopLoadMore();
            mListView.hintFooterStr("没有更多了");
        }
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
        // Only a pull from the top reloads; any other direction is ignored.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.up_from_bottom);
            mListView.setAnimation(animation);
            // Resetting to 0 makes setData replace the list instead of appending to it.
            page = 0;
            initData();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; onFailure decrements it again on error.
        page++;
        initData();
    }

    private void onLoad() {
        // Runs after every outcome, stopping the swipe spinner and the list's load-more state so
        // the next gesture can start a new request.
        swipe_refresh.setVisibility(View.VISIBLE);
        swipe_refresh.setRefreshing(false);
        mListView.stopLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent(getActivity(),ChatActivity.class);
        // The row's id becomes the chat identity, and C2C marks the conversation as one-to-one.
        intent.putExtra("identify",userList.get(position).getId());
        intent.putExtra("type", TIMConversationType.C2C);
        intent.putExtra("lefticon",userList.get(position).getAvatarFile());
        intent.putExtra("nickname",userList.get(position).getNickname());
        startActivity(intent);
    }
}
