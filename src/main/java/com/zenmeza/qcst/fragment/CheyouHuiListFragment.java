/*
 * Lists car clubs from carclub/getUserGroup one page at a time with no keyword, so a request is
 * sent on every load. initData fetches the page, setData replaces the list on page 0 or appends
 * later pages, and onLoad clears the indicators. page is shared state that a top swipe resets,
 * onLoadMore advances and a failed request steps back. Tapping a row opens a group chat for that
 * club.
 */
package com.zenmeza.qcst.fragment;

import com.zenmeza.qcst.Utils.Constants;
import android.os.Bundle;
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
import com.zenmeza.qcst.adapter.CheyouHuiAdapter;
import com.zenmeza.qcst.bean.CheyouHuibean;
import com.zenmeza.qcst.view.pullrefresh.ExpertXListView;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 车友会列表
 */
public class CheyouHuiListFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener,
        ExpertXListView.IXListViewListener, AdapterView.OnItemClickListener {
    private ExpertXListView mListView;
    private SwipyRefreshLayout swipe_refresh;
    private CheyouHuiAdapter adapter;
    private int page = 0;
    private TextView tv_empty;
    /**
     * Set only from page-0 replies; onItemClick reads club ids from it by position.
     */
    private List<CheyouHuibean.CheyouHui> list;

    @Override
    protected void initView(View rootView,Bundle args) {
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
        // Only the first page shows the blocking dialog; onFinish closes it either way.
        if (page ==0){
            showLoadingDialog(true);
        }
        // Only the page travels in the query, e.g. page 1 requests Constants.BASE_URL +
        // carclub/getUserGroup?page=1.
        httpClient.get(Constants.BASE_URL + "carclub/getUserGroup?page=" + page, new AsyncHttpResponseHandler() {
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
                hideLoadingDialog(true);
            }
        });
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
            if (page ==0){
                list = cheyouHuibean.getGroupList();
                // A non-empty first page hides any empty view left by an earlier empty or failed
                // load, since a top swipe can refill this list.
                tv_empty.setVisibility(View.GONE);
                if (adapter == null) {
                    adapter = new CheyouHuiAdapter(getActivity(), list);
                    mListView.setAdapter(adapter);
                } else {
                    adapter.setResult(list);
                    adapter.notifyDataSetChanged();
                }
            }else {
                // Later pages are appended whatever their size; the no-more footer comes only from
                // a status other than 10001.
                adapter.add(cheyouHuibean.getGroupList());
                adapter.notifyDataSetChanged();
            }
        }else {
            mListView.stopLoadMore();
            mListView.hintFooterStr("没有更多了");
        }
        // Reached by every path except the early return, which calls onLoad itself.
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
        // Only a pull from the top reloads; more pages come from the list footer.
        if(direction==SwipyRefreshLayoutDirection.TOP) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.up_from_bottom);
            mListView.setAnimation(animation);
            // Reset before initData so setData takes the replace branch.
            page = 0;
            initData();
        }
    }

    /**
     * Left empty because the list's own pull-to-refresh is off.
     */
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
        // The club id is turned into a String by concatenation and used as the group
        // conversation's identifier.
        ChatActivity.navToChat(getActivity(), "" + list.get(position).getId(), TIMConversationType.Group);
    }
}
