/*
 * Lists users matching a keyword passed in the launching intent, loading them page by page from
 * user/getUserList. Pulling up on the list asks for the next page, and a top swipe restarts from
 * page zero. setData either replaces or appends to the adapter depending on page, and onLoad
 * resets both refresh indicators after every response. Tapping a user opens a one-to-one chat with
 * them and closes this screen.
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

public class SearchResultActivity extends BaseActivity implements
        SwipyRefreshLayout.OnRefreshListener, ExpertXListView.IXListViewListener,
        AdapterView.OnItemClickListener {

    private ImageView iv_back;
    private ExpertXListView mListView;
    private SwipyRefreshLayout swipe_refresh;
    private CheyouAdapter adapter;
    private TextView tv_title;

    /**
     * Zero-based page to request. onLoadMore increments it before fetching, and a failed fetch
     * steps it back so a retry asks for the same page.
     */
    private int page = 0;
    /**
     * Holds the list from the latest page-zero load; item clicks index into it.
     */
    List<CheyouBean.User> userList;
    private String keyword = "";


    @Override
    protected void initView() {
        setContentView(R.layout.refresh_layout_title);

        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);

        tv_title.setText("车友");

        swipe_refresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(this);
        swipe_refresh.setColorSchemeResources(R.color.refresh_red,
                R.color.refresh_blue, R.color.refresh_yellow,
                R.color.refresh_green);

        mListView = (ExpertXListView) findViewById(R.id.listView);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        // Pull-down refresh on the list is disabled and its header removed; top refresh comes from
        // swipe_refresh through onRefresh(direction).
        mListView.removeHeaderView(mListView.getHeaderView());

        // initData sends this keyword as the key query parameter.
        keyword = getIntent().getStringExtra("keyword");
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // Reads page and keyword at call time, so callers must set page first, as onRefresh and
        // onLoadMore both do.
        httpClient.get(Constants.BASE_URL + "user/getUserList?page=" + page + "&key=" + keyword, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                CheyouBean bean = GsonUtil.GsonToBean(json, CheyouBean.class);
                setData(bean);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(SearchResultActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                // Example: a failed load of page 3 leaves page at 2, so the next pull-up asks for
                // page 3 again; a failed page 0 stays at 0.
                if (page > 0) page--;
                onLoad();
            }
        });
    }

    private void setData(CheyouBean bean) {
        if (bean.getStatuses_code().equals("10001")) {//有数据
            // Page zero, or a first response arriving before any adapter exists, replaces the
            // whole list; later pages are appended to the adapter.
            if (page == 0 || adapter == null) {
                userList = bean.getUserList();
                if (adapter == null) {
                    adapter = new CheyouAdapter(this, userList);
                    mListView.setAdapter(adapter);
                } else {
                    adapter.setResult(userList);
                    adapter.notifyDataSetChanged();
                }

            } else {
                adapter.add(bean.getUserList());
                adapter.notifyDataSetChanged();
            }
        } else {//没有更多数据
            // Any status other than 10001 ends paging for now: load-more stops and the footer
            // shows a message.
            mListView.stopLoadMore();
            mListView.hintFooterStr("没有更多了");
        }
        onLoad();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a top swipe resets to page zero and reloads; other directions do nothing here.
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

    @Override
    public void onLoadMore() {
        page++;
        initData();
    }

    /**
     * Runs after every response, success or failure, so neither the swipe spinner nor the
     * load-more footer stays stuck.
     */
    private void onLoad() {
        swipe_refresh.setVisibility(View.VISIBLE);
        swipe_refresh.setRefreshing(false);
        mListView.stopLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Passes the tapped user's id, avatar and nickname to ChatActivity as a C2C conversation,
        // taking the user from userList by position.
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("identify", userList.get(position).getId());
        intent.putExtra("type", TIMConversationType.C2C);
        intent.putExtra("lefticon",userList.get(position).getAvatarFile());
        intent.putExtra("nickname", userList.get(position).getNickname());
        startActivity(intent);
        finish();
    }
}
