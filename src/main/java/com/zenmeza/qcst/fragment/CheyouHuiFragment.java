/*
 * Searches car clubs by a keyword from the fragment arguments and lists them, loading further
 * pages from the list footer. initData posts key and page through the shared HttpUtil, and setData
 * turns the parsed reply into adapter updates: replace on page 0, append afterwards. page is
 * shared state that a top swipe resets, onLoadMore advances and a failed request steps back.
 * Tapping a row opens the club's details screen.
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
import com.loopj.android.http.RequestParams;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.activity.CyhDetailsActivity;
import com.zenmeza.qcst.adapter.CheyouHuiAdapter;
import com.zenmeza.qcst.bean.CheyouHuibean;
import com.zenmeza.qcst.http.HttpUtil;
import com.zenmeza.qcst.view.pullrefresh.ExpertXListView;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 搜索车友会
 */
public class CheyouHuiFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener,
        ExpertXListView.IXListViewListener, AdapterView.OnItemClickListener{
    private ExpertXListView mListView;
    private SwipyRefreshLayout swipe_refresh;
    private CheyouHuiAdapter adapter;
    private int page = 0;
    private String userid = "1";
    private TextView tv_empty;
    private String key = "";
    /**
     * Holds the list given to the adapter on the replace path; onItemClick reads club ids from it
     * by position.
     */
    private List<CheyouHuibean.CheyouHui> list;

    @Override
    protected void initView(View rootView,Bundle args) {
        Bundle bundle = getArguments();
        // Same argument rule as the user search: a missing or empty keyword leaves no request to
        // send.
        key = bundle != null ? bundle.getString("keyword") : "";
        swipe_refresh = (SwipyRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        tv_empty = (TextView) rootView.findViewById(R.id.tv_empty);
        swipe_refresh.setOnRefreshListener(this);
        swipe_refresh.setColorSchemeResources(R.color.refresh_red, R.color.refresh_blue, R.color.refresh_yellow, R.color.refresh_green);
        mListView = (ExpertXListView) rootView.findViewById(R.id.listView);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.removeHeaderView(mListView.getHeaderView());
        mListView.setOnItemClickListener(this);
    }
    @Override
    protected void initData() {
        // No keyword: only the refresh and load-more indicators are cleared.
        if (TextUtils.isEmpty(key)){
            onLoad();
        }else {
            if (page ==0){
                showLoadingDialog(true);
            }
            // The values go in the POST body rather than the URL, e.g. key=abc and page=1 for the
            // second page.
            RequestParams params = new RequestParams();
            params.put("key",key);
            params.put("page",page);
            // Goes through the HttpUtil singleton with the activity as context, while
            // CheyouHuiListFragment uses the inherited httpClient.
            HttpUtil.getInstance().post(getActivity(), Constants.BASE_URL + "carclub/conditionsQuery",params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = new String(responseBody);
                    CheyouHuibean cheyouHuibean = GsonUtil.GsonToBean(response, CheyouHuibean.class);
                    setData(cheyouHuibean);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failure shows the empty view only while nothing is listed.
                    Toast.makeText(getActivity(), "车友会列表请求失败"+error.toString(), Toast.LENGTH_SHORT).show();
                    if (adapter == null) setEmpty();//没有数据
                    // Undo onLoadMore's increment so the next pull retries that page.
                    if (page > 0) page--;
                    onLoad();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after success and failure, so the dialog opened for page 0 is always
                    // closed.
                    hideLoadingDialog(true);
                }
            });
        }
    }
    /**
     * Only status 10001 changes the list; an empty first page shows the empty view and returns
     * after its own onLoad call.
     */
    private void setData(CheyouHuibean cheyouHuibean) {
        if(cheyouHuibean.getStatuses_code().equals("10001")){
            if (page == 0) {
                //初始化
                if (cheyouHuibean.getGroupList().size() == 0) {
                    onLoad();
                    setEmpty();//没有数据
                    return;
                }
            }
        }
        if(cheyouHuibean.getStatuses_code().equals("10001")){
            // The adapter == null test also sends a later page here while nothing is listed, e.g.
            // page 1 arriving with no adapter creates one instead of calling add.
            if (page ==0 || adapter == null){
                list = cheyouHuibean.getGroupList();
                if (adapter == null) {
                    adapter = new CheyouHuiAdapter(getActivity(), list);
                    mListView.setAdapter(adapter);
                } else {
                    adapter.setResult(list);
                    adapter.notifyDataSetChanged();
                }
            }else {
                // A later page is appended whatever its size; the no-more footer appears only for
                // a status other than 10001.
                adapter.add(cheyouHuibean.getGroupList());
                adapter.notifyDataSetChanged();
            }
        }else {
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
        if(direction==SwipyRefreshLayoutDirection.TOP) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.up_from_bottom);
            mListView.setAnimation(animation);
            // Reset before initData so setData takes the replace branch.
            page = 0;
            initData();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Advanced before the request; onFailure steps it back on error.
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
        Intent intent = new Intent();
        // The club's id travels as the infoid extra, which CyhDetailsActivity receives.
        intent.putExtra("infoid",list.get(position).getId());
        intent.setClass(getActivity(), CyhDetailsActivity.class);
        startActivity(intent);
    }
}
