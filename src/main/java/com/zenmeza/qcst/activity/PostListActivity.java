/*
 * Shows a paged list of posts fetched from the post/getSendPostForUser endpoint, with
 * swipe-from-top refresh through the SwipyRefreshLayout and load-more through the list footer.
 * Both gestures only change the shared page counter and call initData, which fetches that page and
 * hands the parsed SquareBean to setData. setData either replaces the adapter's rows for a first
 * page or appends to them for later pages. Every response path ends in onLoad, so both progress
 * indicators stop. Tapping a row opens PostDetails with the post taken from postList at that
 * position.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.adapter.UserInfoAdapter;
import com.zenmeza.qcst.bean.SquareBean;
import com.zenmeza.qcst.bean.UserBean;
import com.zenmeza.qcst.view.pullrefresh.ExpertXListView;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class PostListActivity extends BaseActivity implements
        SwipyRefreshLayout.OnRefreshListener, ExpertXListView.IXListViewListener, AdapterView.OnItemClickListener {

    private ImageView iv_back;
    private ExpertXListView mListView;
    private SwipyRefreshLayout swipe_refresh;
    private UserInfoAdapter squareAdapter;
    /**
     * Zero-based page index sent with each request; onRefresh resets it, onLoadMore increments it
     * and a failed request rolls it back by one.
     */
    int page = 0;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    int type = 1;
    private UserBean.User user;
    /**
     * Holds the list from the last first-page load; item clicks index into it by position.
     */
    private List<SquareBean.Post> postList;
    private TextView tv_title;
    private TextView tv_empty;

    @Override
    protected void initView() {
        setContentView(R.layout.refresh_layout_title_postlist);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        tv_title.setText("发布");

        swipe_refresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(this);
        swipe_refresh.setColorSchemeResources(R.color.refresh_red, R.color.refresh_blue, R.color.refresh_yellow,
                R.color.refresh_green);
        mListView = (ExpertXListView) findViewById(R.id.listView);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(true);
        // Pull-to-refresh comes from the surrounding SwipyRefreshLayout instead, so the list's own
        // pull refresh is switched off and its header removed.
        mListView.setPullRefreshEnable(false);
        mListView.removeHeaderView(mListView.getHeaderView());
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        String id = "";
        // page is read when the URL is built, so callers must set it before calling initData.
        String url = Constants.BASE_URL + "post/getSendPostForUser?" + "otherId=" + id + "&page=" + page;
        httpClient.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String content = new String(bytes);
                SquareBean bean = GsonUtil.GsonToBean(content, SquareBean.class);
                setData(bean);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(PostListActivity.this, "失败", Toast.LENGTH_SHORT).show();
                setEmpty();
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again: a failure on page 2 leaves page at 1, and the next scroll requests 2
                // again.
                if (page > 0) page--;
                onLoad();
            }
        });
    }

    private void setData(SquareBean bean) {
        // A first page that comes back with status 10001 and an empty, non-null list shows the
        // empty text and returns early, leaving any older adapter rows in place.
        if (bean.getStatuses_code().equals("10001") && page == 0 && bean.getPostList() != null && bean.getPostList().size() == 0) {
            setEmpty();
            onLoad();
            return;
        }

        if (bean.getStatuses_code().equals("10001") && null != bean.getPostList()) {
            // A null adapter is also treated as a first load, so a later page arriving before any
            // list was shown creates the adapter instead of appending to null.
            if (page == 0 || squareAdapter == null) {
                tv_empty.setVisibility(View.GONE);
                postList = bean.getPostList();
                if (squareAdapter == null) {
                    squareAdapter = new UserInfoAdapter(PostListActivity.this, bean.getPostList());
                    mListView.setAdapter(squareAdapter);
                } else {
                    squareAdapter.setResult(bean.getPostList());
                    squareAdapter.notifyDataSetChanged();
                }
            } else {
                // An empty later page marks the end; the footer shows the end-of-list hint instead
                // of adding rows.
                if (bean.getPostList().size() == 0) {
                    mListView.stopLoadMore();
                    mListView.hintFooterStr("没有更多了");
                } else {
                    squareAdapter.add(bean.getPostList());
                    squareAdapter.notifyDataSetChanged();
                }
            }
        }
        // Reached for every status, including ones that change nothing, so the indicators always
        // stop.
        onLoad();
    }

    private void setEmpty() {
        tv_empty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.up_from_bottom);
            // Only a swipe from the top reloads; other directions do nothing.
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
     * Stops both the swipe spinner and the footer's load-more state; called after every response.
     */
    private void onLoad() {
        swipe_refresh.setVisibility(View.VISIBLE);
        swipe_refresh.setRefreshing(false);
        mListView.stopLoadMore();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("obj", postList.get(position));
        intent.setClass(this, PostDetails.class);
        startActivity(intent);
    }

}
