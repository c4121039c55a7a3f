/*
 * Lists the activities of one group, whose id arrives as the "infoid" extra, in a list that loads
 * more pages as the user reaches the bottom. initView wires the views and shows the create button
 * only when the "status" extra is true. initData requests the page held in page, and setData
 * either replaces or appends the adapter's rows depending on that page. A top swipe resets page to
 * 0 and reloads, load-more bumps page first, and a failed request steps it back. onLoad ends both
 * spinners after every response.
 */
package com.zenmeza.qcst.activity;

import com.zenmeza.qcst.Utils.Constants;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.adapter.HuoDongAdapter;
import com.zenmeza.qcst.bean.HuoDongBean;
import com.zenmeza.qcst.view.pullrefresh.ExpertXListView;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;

import cz.msebera.android.httpclient.Header;

public class HdActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener,
        ExpertXListView.IXListViewListener {
    private ImageView iv_back, iv_right;
    private TextView tv_title;
    private SwipyRefreshLayout swipe_refresh;
    private ExpertXListView mListView;
    private HuoDongAdapter adapter;
    /**
     * Set from the "status" extra; when true, the right-hand button that opens CreateHDActivity is
     * visible.
     */
    private boolean status = false;
    private String infoid;
    /**
     * Zero-based page index sent to the server; 0 means the list is rebuilt, and higher values
     * append rows.
     */
    private int page = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.refresh_layout_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        swipe_refresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(this);
        swipe_refresh.setColorSchemeResources(R.color.refresh_red, R.color.refresh_blue, R.color.refresh_yellow,
                R.color.refresh_green);
        mListView = (ExpertXListView) findViewById(R.id.listView);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(true);
        // Pull-down refresh on the list itself is turned off and its header removed, so top
        // refresh comes only from swipe_refresh and the list keeps just the load-more footer.
        mListView.setPullRefreshEnable(false);
        mListView.removeHeaderView(mListView.getHeaderView());
        tv_title.setText("活动");

        status = getIntent().getBooleanExtra("status", false);
        if (status) {
            iv_right.setVisibility(View.VISIBLE);
        } else {
            iv_right.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        iv_right.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        infoid = getIntent().getStringExtra("infoid");
        // The blocking dialog appears only for the first page; onFinish hides it after every
        // request, whatever the outcome.
        if(page==0){
            showLoadingDialog(true);
        }
        httpClient.get(Constants.BASE_URL + "/companyActivity/getGroupActivityList?page="+page+"&groupId="+
                infoid,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String response = new String(responseBody);
                        HuoDongBean bean = GsonUtil.GsonToBean(response, HuoDongBean.class);
                        setData(bean);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                        Toast.makeText(HdActivity.this, throwable.toString(), Toast.LENGTH_SHORT).show();
                        // Undoes the increment from onLoadMore so the same page is asked for
                        // again: from page 2, a load-more asks for page 3, and if that fails page
                        // returns to 2.
                        if (page > 0) page--;
                        onLoad();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoadingDialog(true);
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_right:
                Intent intent = new Intent(this, CreateHDActivity.class);
                intent.putExtra("infoid",infoid);
                startActivity(intent);
                break;
        }
    }

    private void setData(HuoDongBean bean) {
        // A reply counts only when statuses_code equals the string "10001" and the list is
        // non-null; any other reply stops load-more and shows the end-of-list footer text, and the
        // page counter is left where it is.
        if(bean.getStatuses_code().equals("10001") && bean.getActivityList()!=null){
            // Page 0 replaces the rows, creating the adapter on the first load, and later pages
            // are appended. The adapter == null check also lets a later page that arrives before
            // any adapter exists seed the list.
            if (page == 0 || adapter == null) {
                if (adapter == null) {
                    adapter = new HuoDongAdapter(this, bean.getActivityList());
                    mListView.setAdapter(adapter);
                } else {
                    adapter.setResult(bean.getActivityList());
                    adapter.notifyDataSetChanged();
                }
            } else {
                adapter.add(bean.getActivityList());
                adapter.notifyDataSetChanged();
            }
        } else{
            mListView.stopLoadMore();
            mListView.hintFooterStr("没有更多了");
        }
        onLoad();
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only top swipes reset paging; other directions are ignored here, because loading more
        // comes from the list footer through onLoadMore.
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
        // Incremented before the request so that initData sends the next page; onFailure reverts
        // it.
        page++;
        initData();
    }

    private void onLoad() {
        // Called after both success and failure so that neither the swipe spinner nor the footer
        // stays in its loading state.
        swipe_refresh.setVisibility(View.VISIBLE);
        swipe_refresh.setRefreshing(false);
        mListView.stopLoadMore();
    }
}
