/*
 * Lists car-club groups for a city, page by page. initData posts the city keyword and page number,
 * GsonUtil parses the reply into CheyouHuibean, and setData replaces the list on page 0 or appends
 * on later pages. Pulling from the top resets page to 0, the list's load-more increments it, and
 * picking a city in the popup resets both page and keyword. Tapping an item opens
 * CyhDetailsActivity with that item's id. The state shared between these paths is page, keyword,
 * list and adapter.
 */
package com.zenmeza.qcst.activity;

import com.zenmeza.qcst.Utils.Constants;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.DialogUIUtils;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.adapter.CheyouHuiAdapter;
import com.zenmeza.qcst.bean.CheyouHuibean;
import com.zenmeza.qcst.http.HttpUtil;
import com.zenmeza.qcst.view.pullrefresh.ExpertXListView;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;
import com.zenmeza.qcst.wheel.widget.SelectCityPopupWindow;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class AreaActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, ExpertXListView.IXListViewListener, AdapterView.OnItemClickListener {
    private ImageView iv_back;
    private SwipyRefreshLayout swipe_refresh;
    private ExpertXListView mListView;
    private TextView tv_title;
    /**
     * Zero-based page index sent to the server. At 0 results replace the list; higher values
     * append.
     */
    private int page=0;
    private String key="";
    private TextView tv_location;
    private CheyouHuiAdapter adapter;
    /**
     * Holds only the page-0 groups; later pages are added to the adapter only.
     */
    private List<CheyouHuibean.CheyouHui> list;
    /**
     * City name sent as the "city" parameter. BaseActivity.onCreate runs the first load with this
     * default.
     */
    private String keyword="北京市";
    SelectCityPopupWindow menuWindow ;
    /**
     * The popup is dismissed first. On tv_finish a callback is registered, and a picked city
     * resets page to 0 and reloads from scratch.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener(){
        // The popup is dismissed before the clicked view is checked.
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.tv_finish:
                    menuWindow.setOnData(new SelectCityPopupWindow.OnGetData() {
                        @Override
                        public void onSeclectItem(String province, String city) {
                            tv_location.setText(city);
                            page=0;
                            keyword=city;
                            initData();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_area);
        swipe_refresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(this);
        swipe_refresh.setColorSchemeResources(R.color.refresh_red, R.color.refresh_blue, R.color.refresh_yellow, R.color.refresh_green);
        mListView = (ExpertXListView) findViewById(R.id.listView);
        mListView.setXListViewListener(this);
        // Load-more stays on, but the list's own pull-refresh is off, because top refresh comes
        // from SwipyRefreshLayout.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.removeHeaderView(mListView.getHeaderView());
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_title.setText("区域");
        iv_back=(ImageView)findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        tv_location.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // The blocking dialog appears only for the first page; load-more relies on the list footer
        // instead.
        if (page==0){
            showLoadingDialog(true);
        }
        RequestParams params = new RequestParams();
        params.put("city",keyword);
        params.put("page",page);
        // The callbacks below update views and the adapter directly.
        HttpUtil.getInstance().post(this,Constants.BASE_URL + "carclub/conditionsQuery",params,new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response=new String(bytes);
                CheyouHuibean bean=GsonUtil.GsonToBean(response,CheyouHuibean.class);
                setData(bean);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(AreaActivity.this, "车友会列表请求失败-" + throwable.toString(), Toast.LENGTH_SHORT).show();
                // Any failure, on any page, shows a toast and closes the activity.
                finish();
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so the dialog is hidden either
                // way.
                super.onFinish();
                hideLoadingDialog(true);
            }
        });
    }

    private void setData(CheyouHuibean bean) {
        // With code "10001", page 0 replaces the list and page 2 appends. Any other code on page 0
        // still sets the returned list and shows a "no content" toast. On a later page it only
        // sets the footer to "no more".
        if (bean.getStatuses_code().equals("10001")){
            if (page == 0) {
                list=bean.getGroupList();
                if (adapter == null) {
                    adapter = new CheyouHuiAdapter(this,list);
                    mListView.setAdapter(adapter);
                } else {
                    adapter.setResult(list);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Appends to what the adapter already shows; the list field is left unchanged.
                adapter.add(bean.getGroupList());
                adapter.notifyDataSetChanged();
            }
        }else {
            if (page == 0) {
                list=bean.getGroupList();
                if (adapter == null) {
                    adapter = new CheyouHuiAdapter(this,bean.getGroupList());
                    mListView.setAdapter(adapter);
                } else {
                    adapter.setResult(bean.getGroupList());
                    adapter.notifyDataSetChanged();
                }
                DialogUIUtils.showToastCenter("没有内容！");
            } else {
                mListView.stopLoadMore();
                mListView.hintFooterStr("没有更多了");
            }
        }
        // Stops both the swipe indicator and the footer, whichever branch ran.
        onLoad();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_location://选择地区
                setLocation();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void setLocation() {
        // A new popup is built on every tap. itemsOnClick reads menuWindow, so menuWindow is
        // assigned before any popup click can arrive.
        menuWindow = new SelectCityPopupWindow(this, itemsOnClick);
        //显示窗口
        //设置layout在PopupWindow中显示的位置
        menuWindow.showAtLocation(findViewById(R.id.ll_top), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only TOP is handled, because paging forward is done by the list's load-more.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.up_from_bottom);
            mListView.setAnimation(animation);
            // Resetting to 0 makes setData replace the list rather than append.
            page = 0;
            initData();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Increments before the request; after the first load, the first load-more asks for page
        // 1.
        page++;
        initData();
    }
    /**
     * 停止刷新
     */
    private void onLoad() {
        // The refresh layout is made visible after every load.
        swipe_refresh.setVisibility(View.VISIBLE);
        swipe_refresh.setRefreshing(false);
        mListView.stopLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps while no groups have been loaded.
        if (list==null||list.size()==0){
            return;
        }
        Intent intent=new Intent();
        // The group id is passed under the "infoid" extra.
        intent.putExtra("infoid",list.get(position).getId());
        intent.setClass(this, CyhDetailsActivity.class);
        startActivity(intent);
    }
}
