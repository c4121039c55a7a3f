/*
 * Displays a paged list of activities from the companyActivity list endpoint, filtered by the
 * "type" argument, and opens a details screen for a tapped row. initData requests the current
 * page. setData replaces the adapter content on page 0 and appends on later pages, and onLoad
 * resets the indicators after each response. A pull from the top of the swipe layout resets page
 * to 0, while the list's load-more callback advances it, and a failed request steps it back so the
 * same page is retried.
 */
package com.zenmeza.qcst.fragment;

import com.zenmeza.qcst.Utils.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.activity.HdDetailsActivity;
import com.zenmeza.qcst.adapter.HuoDongAdapter;
import com.zenmeza.qcst.bean.HuoDongBean;
import com.zenmeza.qcst.view.pullrefresh.ExpertXListView;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class OfficialHdFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener, ExpertXListView.IXListViewListener, AdapterView.OnItemClickListener {

    /**
     * Sent as the type query parameter; "1" is used when the fragment has no arguments.
     */
    private String type = "1";
    private HuoDongAdapter adapter;
    private int page = 0;

    private SwipyRefreshLayout swipe_refresh;
    private ExpertXListView mListView;
    private String userid = "1";

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Bundle bd = getArguments();
        if (bd != null) {
            type = bd.getString("type");
        } else {
            type = "1";
        }

        swipe_refresh = (SwipyRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(this);
        swipe_refresh.setColorSchemeResources(R.color.refresh_red, R.color.refresh_blue,
                R.color.refresh_yellow, R.color.refresh_green);

        mListView = (ExpertXListView) view.findViewById(R.id.listView);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.removeHeaderView(mListView.getHeaderView());
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // Only the first page shows the blocking dialog.
        if (page == 0)
            showLoadingDialog(true);
        // Example: page 1 with type "1" requests companyActivity/activityList?page=1&type=1 under
        // BASE_URL.
        String url = Constants.BASE_URL + "companyActivity/activityList?page=" + page + "&type=" + type;
        httpClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                HuoDongBean bean = GsonUtil.GsonToBean(response, HuoDongBean.class);
                setData(bean);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
                // Undoes the increment from onLoadMore so the same page is asked for again; page
                // stays at or above 0.
                if (page > 0) page--;
                onLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, closing the dialog opened for page 0.
                hideLoadingDialog(true);
            }
        });
    }

    /**
     * Rows from the latest first-page response; onItemClick indexes into it by position.
     */
    List<HuoDongBean.HuoDong> list;
    private void setData(HuoDongBean bean) {
        // Any status other than 10001, or a missing list, is treated as the end of the data and
        // the footer shows the no-more text. There is no empty-state view here: an empty first
        // page just leaves the list empty.
        if (bean.getStatuses_code().equals("10001") && bean.getActivityList() != null) {
            if (page == 0) {
                list = bean.getActivityList();
                if (adapter == null) {
                    adapter = new HuoDongAdapter(getActivity(), list);
                    mListView.setAdapter(adapter);
                } else {
                    adapter.setResult(list);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Later pages are appended; an empty page adds nothing and leaves load-more
                // enabled.
                adapter.add(bean.getActivityList());
                adapter.notifyDataSetChanged();

            }
        } else {
            mListView.stopLoadMore();
            mListView.hintFooterStr("没有更多了");
        }

        onLoad();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.refresh_layout;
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
        // Incremented before the request; onFailure steps it back on error.
        page++;
        initData();
    }

    private void onLoad() {
        // Called after every response or failure so both the swipe spinner and the load-more
        // footer stop.
        swipe_refresh.setVisibility(View.VISIBLE);
        swipe_refresh.setRefreshing(false);
        mListView.stopLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The details screen receives the row's URL, its topic as the title and the whole row
        // serialized to JSON with Gson.
        Intent intent=new Intent();
        intent.setClass(getActivity(),HdDetailsActivity.class);
        intent.putExtra("url",list.get(position).getActivityUrl());
        intent.putExtra("title",list.get(position).getTopic());
        intent.putExtra("bean",new Gson().toJson(list.get(position)));
        startActivity(intent);
    }
}
