/*
 * Shows the user's car clubs as a paged list. A top swipe on the SwipyRefreshLayout resets page to
 * 0, and the list's load-more footer increments it. Both call initData, which requests
 * carclub/getUserGroup for the current page. setData then chooses between showing the empty view,
 * replacing the list, appending a page, or marking the end with a footer hint. page is the shared
 * state across these calls, and a failed request rolls it back. Tapping a row opens
 * CyhDetailsActivity with that club's id.
 */
package com.zenmeza.qcst.activity;

import com.zenmeza.qcst.Utils.Constants;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.adapter.CheyouHuiAdapter;
import com.zenmeza.qcst.bean.CheyouHuibean;
import com.zenmeza.qcst.view.pullrefresh.ExpertXListView;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class MyCarClubActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, ExpertXListView.IXListViewListener, AdapterView.OnItemClickListener {
    private SwipyRefreshLayout swipe_refresh;
    private ExpertXListView mListView;
    private ImageView iv_back;
    private TextView tv_title, tv_empty;
    // 页数
    private int page = 0;
    private CheyouHuiAdapter adapter;
    private String userid = "1";
    private String key = "";
    //传到下一页的数据
    private List<CheyouHuibean.CheyouHui> list;

    @Override
    protected void initView() {
        setContentView(R.layout.refresh_layout_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        tv_title.setText("我的车友会");

        swipe_refresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(this);
        swipe_refresh.setColorSchemeResources(R.color.refresh_red, R.color.refresh_blue,R.color.refresh_yellow, R.color.refresh_green);

        mListView = (ExpertXListView) findViewById(R.id.listView);
        mListView.setXListViewListener(this);
        // The list's own pull-to-refresh and header are turned off, so refreshing comes only from
        // the SwipyRefreshLayout, while load-more stays with the list.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.removeHeaderView(mListView.getHeaderView());

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);

        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // The URL carries only the page number. The request is asynchronous, and the response goes
        // to setData.
        httpClient.get(Constants.BASE_URL + "carclub/getUserGroup?page=" + page, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                CheyouHuibean bean = GsonUtil.GsonToBean(result, CheyouHuibean.class);
                setData(bean);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(MyCarClubActivity.this, "车友会请求失败", Toast.LENGTH_SHORT).show();
                // Example: if loading page 2 fails, page goes back to 1, so the next load-more
                // asks for page 2 again. Page 0 is never taken below zero.
                if (page > 0) page--;
                onLoad();
            }
        });
    }

    private void setData(CheyouHuibean bean) {
        // This branch applies only to status 10001 on page 0 with a non-null, empty list. It shows
        // the empty text and, if an adapter already exists, hands it the empty list so that old
        // rows disappear.
        if (bean.getStatuses_code().equals("10001") && page == 0 && bean.getGroupList() != null && bean.getGroupList().size() == 0) {
            setEmpty();
            list = bean.getGroupList();
            if (adapter != null) {
                adapter.setResult(list);
                adapter.notifyDataSetChanged();
            }
            onLoad();
        } else {
            if (bean.getStatuses_code().equals("10001") && bean.getGroupList() != null) {
                // Page 0 with items: hides the empty view, creates the adapter on the first load
                // and reuses it on later refreshes.
                if (page == 0) {//下拉刷新
                    list = bean.getGroupList();
                    tv_empty.setVisibility(View.GONE);
                    if (adapter == null) {
                        adapter = new CheyouHuiAdapter(MyCarClubActivity.this, list);
                        mListView.setAdapter(adapter);
                    } else {
                        adapter.setResult(list);
                        adapter.notifyDataSetChanged();
                    }
                } else if (bean.getGroupList().size() == 0) {
                    mListView.stopLoadMore();
                    mListView.hintFooterStr("没有更多了");
                } else {
                    adapter.add(bean.getGroupList());
                    adapter.notifyDataSetChanged();
                }
            } else { // a page past the end answers another status
                mListView.stopLoadMore();
                mListView.hintFooterStr("没有更多了");
            }
            // Runs on every path, so both the swipe spinner and the footer loader stop after each
            // response.
            onLoad();
        }
    }

    private void setEmpty() {
        tv_empty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a swipe from the top refreshes. It plays the list animation, resets to page 0 and
        // reloads.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.up_from_bottom);
            mListView.setAnimation(animation);
            page = 0;
            initData();
        }
    }

    @Override
    public void onRefresh() {
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        ++page;
        initData();
    }

    private void onLoad() {
        // Makes the refresh layout visible and ends both loading indicators. It is called after
        // every success and failure.
        swipe_refresh.setVisibility(View.VISIBLE);
        swipe_refresh.setRefreshing(false);
        mListView.stopLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent();
        // The row position is used directly as an index into list.
        intent.putExtra("infoid", list.get(i).getId());
        intent.setClass(this, CyhDetailsActivity.class);
        startActivity(intent);
    }
}
