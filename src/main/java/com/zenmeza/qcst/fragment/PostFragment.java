/*
 * Searches posts by the "keyword" argument, shows the results in a paged list and opens a post's
 * details when a row is tapped. initData requests the current page and installs the item-click
 * listener again on each request. setData turns each response into the empty-state text, a
 * replaced list or appended rows, and onLoad clears the loading indicators. A pull from the top of
 * the swipe layout resets page to 0 and reloads, while load-more advances page and a failed
 * request steps it back. With no keyword nothing is requested.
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
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.activity.PostDetails;
import com.zenmeza.qcst.adapter.SquareAdapter;
import com.zenmeza.qcst.bean.SquareBean;
import com.zenmeza.qcst.view.pullrefresh.ExpertXListView;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.List;

public class PostFragment extends BaseVideoFragment implements SwipyRefreshLayout.OnRefreshListener, ExpertXListView.IXListViewListener,View.OnClickListener {

    private SquareAdapter squareAdapter;
    private List<SquareBean.Post> postList;
    private SwipyRefreshLayout swipe_refresh;
    private ExpertXListView mListView;
    private TextView tv_empty;
    /**
     * Search text sent as the key query parameter; when it is empty or null, no request is made.
     */
    private String key = "";

    @Override
    protected int getLayoutId() {
        return R.layout.refresh_layout;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Bundle bd = getArguments();
        if (bd != null) {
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
        // Pull-down refresh comes from the surrounding SwipyRefreshLayout, so the list's own
        // refresh header is disabled and removed.
        mListView.setPullRefreshEnable(false);
        mListView.removeHeaderView(mListView.getHeaderView());

    }
    /**
     * Zero-based page index; 0 makes setData replace the list rather than append.
     */
    int page = 0;
    @Override
    protected void initData() {

        // Without a keyword onLoad only resets the indicators and no click listener is installed.
        if (TextUtils.isEmpty(key)){
            onLoad();
        }else {
            if (page == 0)
                showLoadingDialog(true);
            // Example: keyword "abc" at page 0 requests post/getSearchList?page=0&key=abc under
            // BASE_URL.
            String url = Constants.BASE_URL + "post/getSearchList?page=" + page + "&key=" + key;
            httpClient.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = new String(responseBody);
                    SquareBean bean = GsonUtil.GsonToBean(response, SquareBean.class);
                    setData(bean);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Toast.makeText(getActivity(), "失败", Toast.LENGTH_SHORT).show();
                    // Undoes the increment from onLoadMore so the failed page is fetched again;
                    // page stays at or above 0.
                    if (page > 0) page--;
                    onLoad();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish follows both success and failure, so the first-page dialog always
                    // closes.
                    hideLoadingDialog(true);
                }
            });

            // Replaced on every request; it reads postList by the tapped position and passes that
            // post to PostDetails as the "obj" extra.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    intent.putExtra("obj", (Serializable) postList.get(position));
                    intent.setClass(getActivity(), PostDetails.class);
                    startActivity(intent);
                }
            });
        }
    }

    private void setData(SquareBean bean) {

        // An empty first page with status 10001 shows the empty text and skips the adapter; a null
        // list is excluded here and handled by the next check.
        if (bean.getStatuses_code().equals("10001") && page == 0 && bean.getPostList() != null && bean.getPostList().size() == 0){
            setEmpty();
            onLoad();
            return;
        }
        // With any other status or a null list, only onLoad runs; unlike the other list fragments,
        // no no-more footer text is set.
        if (bean.getStatuses_code().equals("10001") && bean.getPostList() != null) {
            if (page == 0 || squareAdapter == null) {
                // postList is assigned only from a first-page response, or from the first page to
                // arrive after a failed one; the click listener reads it by position.
                postList = bean.getPostList();
                // The adapter is created once; later first-page loads reuse it through setResult.
                if (squareAdapter == null) {
                    squareAdapter = new SquareAdapter(getActivity(), postList);
                    mListView.setAdapter(squareAdapter);
                } else {
                    squareAdapter.setResult(postList);
                    squareAdapter.notifyDataSetChanged();
                }
            } else {
                // An empty later page ends paging: loading stops and the footer shows the no-more
                // text.
                if (bean.getPostList().size() == 0) {
                    mListView.stopLoadMore();
                    mListView.hintFooterStr("没有更多了");
                } else {
                    squareAdapter.add(bean.getPostList());
                    squareAdapter.notifyDataSetChanged();
                }
            }
        }
        // Reached on every path except the empty first page, which calls onLoad itself before
        // returning.
        onLoad();
    }
    private void setEmpty() {
        tv_empty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top reloads, starting again from page 0.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.up_from_bottom);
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
        // Incremented before the request; onFailure decrements it on error.
        page++;
        initData();
    }

    private void onLoad() {
        // Stops both the swipe spinner and the load-more footer so the next gesture can start a
        // request.
        swipe_refresh.setVisibility(View.VISIBLE);
        swipe_refresh.setRefreshing(false);
        mListView.stopLoadMore();
    }


    @Override
    public void onClick(View v) {

    }
}
