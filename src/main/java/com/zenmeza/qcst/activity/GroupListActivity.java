/*
 * Shows a paged list of car clubs fetched from the server in one of four modes, chosen by the
 * "type" extra. Types "1" (condition search) and "3" (keyword search) POST city, carModel, key and
 * page to carclub/conditionsQuery. Type "2" sends a GET for nearby clubs using the last known
 * location, and type "4" sends a GET for recommended groups. Every successful response goes
 * through setData, which replaces the list on page 0 and appends on later pages; onLoad ends the
 * refresh and load-more spinners. The shared page counter moves forward on load-more, steps back
 * after a failed request, and resets to 0 on pull-down refresh.
 */
package com.zenmeza.qcst.activity;

import com.zenmeza.qcst.Utils.Constants;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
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

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 车友会列表
 */
public class GroupListActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener, ExpertXListView.IXListViewListener, AdapterView.OnItemClickListener {

    private TextView tv_title, tv_empty;

    private ExpertXListView mListView;
    private SwipyRefreshLayout swipe_refresh;
    private ImageView iv_back;

    /**
     * The list given to the adapter for page 0; onItemClick reads entries from it by position.
     */
    private List<CheyouHuibean.CheyouHui> list;

    /**
     * Zero-based page sent with each request; 0 also decides whether the loading dialog shows and
     * whether results replace or append.
     */
    private int page = 0;

    private CheyouHuiAdapter adapter;

    private String url;
    private String userid = "1";
    private String key = "";

    private String mCity;
    private String mCarModel;
    private String mKey;

    /**
     * Created in initView and read in initData for type "2", so initView must run first; released
     * in onDestroy.
     */
    private AMapLocationClient locationClient = null;

    private String type = "1";

    @Override
    protected void initView() {
        setContentView(R.layout.refresh_layout_title);
        // Overwrites the default "1"; initData compares it with "1" to "4" and closes the screen
        // on anything else.
        type = getIntent().getStringExtra("type");

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_empty = (TextView) findViewById(R.id.tv_empty);

        tv_title.setText("车友会");

        swipe_refresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(this);
        swipe_refresh.setColorSchemeResources(R.color.refresh_red, R.color.refresh_blue, R.color.refresh_yellow, R.color.refresh_green);

        mListView = (ExpertXListView) findViewById(R.id.listView);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(true);
        // The list drives only load-more; pull-down refresh comes from swipe_refresh.
        mListView.setPullRefreshEnable(false);
        mListView.removeHeaderView(mListView.getHeaderView());

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);

        locationClient = new AMapLocationClient(getApplicationContext());

    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // Only the first page shows the loading dialog; each request's onFinish hides it.
        if (page == 0) {
            showLoadingDialog(true);
        }

        if (type.equals("1")) {
            mCity = getIntent().getStringExtra("city");
            mCarModel = getIntent().getStringExtra("carTypeId");
            url = Constants.BASE_URL + "carclub/conditionsQuery";
        } else if (type.equals("2")) {
            //附近车友会
            AMapLocation location = locationClient.getLastKnownLocation();
            // Without a cached location no request is made; the dialog and spinners are cleared
            // instead.
            if (location == null) {
                hideLoadingDialog(true);
                onLoad();
                return;
            }
            // Page and coordinates go in the query string, e.g. page 2 gives
            // "user/findNear?page=2&latitude=…".
            url = Constants.BASE_URL + "user/findNear?page=" + page + "&latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude() + "&type=2";

        } else if (type.equals("3")) {
            //搜索
            mKey = getIntent().getStringExtra("keyword");
            url = Constants.BASE_URL + "carclub/conditionsQuery";
        } else if (type.equals("4")) {
            //推荐入会
            tv_title.setText("推荐入会");
            url = Constants.BASE_URL + "carclub/RecommendGroup?page=" + page;
        } else {
            DialogUIUtils.showToastCenter("数据类型出现错误！");
            finish();
            return;
        }


        if (!TextUtils.isEmpty(url)) {
            //注意：这里type  = 1或者3的时候是post请求
            if (type.equals("2") || type.equals("4")) {
                // GET path for types "2" and "4", whose URLs already carry the page.
                httpClient.get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String json = new String(responseBody);
                        CheyouHuibean bean = GsonUtil.GsonToBean(json, CheyouHuibean.class);
                        setData(bean);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Toast.makeText(GroupListActivity.this, "车友会列表请求失败" + error.toString(), Toast.LENGTH_SHORT).show();
                        // If no adapter exists yet, a failure shows the empty view. Page steps
                        // back so the next load-more asks for the same page again, e.g. a failed
                        // page 3 leaves page at 2.
                        if (adapter == null) setEmpty();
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

            if (type.equals("3") || type.equals("1")) {
                RequestParams params = new RequestParams();
                // Type "1" fills city and carModel from the intent and type "3" fills key, so each
                // POST leaves the other mode's values null.
                params.put("city", mCity);
                params.put("carModel", mCarModel);
                params.put("key", mKey);
                params.put("page", page);

                HttpUtil.getInstance().post(this, url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String json = new String(responseBody);
                        CheyouHuibean bean = GsonUtil.GsonToBean(json, CheyouHuibean.class);
                        setData(bean);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Toast.makeText(GroupListActivity.this, "车友会列表请求失败" + error.toString(), Toast.LENGTH_SHORT).show();
                        if (adapter == null) setEmpty();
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

        }
    }

    /**
     * Status code "10001" counts as success.
     */
    private void setData(CheyouHuibean bean) {
        if (bean.getStatuses_code().equals("10001")) {
            // An empty first page shows the empty view and returns before any adapter is created
            // or updated.
            if (page == 0 && bean.getGroupList().size() == 0) {
                //当返回数据是0并且是首页的时候
                onLoad();
                setEmpty();
                return;
            }
        }

        if (bean.getStatuses_code().equals("10001")) {
            // The adapter is built on the first success; a later page-0 result, after pull-down
            // refresh, swaps its data instead.
            if (page == 0 || adapter == null) {
                list = bean.getGroupList();
                if (adapter == null) {
                    adapter = new CheyouHuiAdapter(GroupListActivity.this, list);
                    mListView.setAdapter(adapter);
                } else {
                    adapter.setResult(list);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Pages after the first are appended to the adapter's existing items.
                adapter.add(bean.getGroupList());
                adapter.notifyDataSetChanged();
            }
        } else {
            // Any other status code ends load-more and sets the footer to "没有更多了".
            mListView.stopLoadMore();
            mListView.hintFooterStr("没有更多了");
        }
        onLoad();
    }

    private void setEmpty() {
        tv_empty.setVisibility(View.VISIBLE);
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
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top reloads; it resets page to 0, so setData replaces the list.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            Animation animation = AnimationUtils.loadAnimation(GroupListActivity.this, R.anim.up_from_bottom);
            mListView.setAnimation(animation);
            page = 0;
            initData();
        }
    }

    /**
     * Left empty because list pull-refresh is disabled in initView.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Example: after page 0 loads, this requests page 1; a failure rolls the counter back to
        // 0.
        page++;
        initData();
    }

    /**
     * 刷新结束停止
     */
    private void onLoad() {
        // Also makes swipe_refresh visible, so the refresh layout shows once any load ends.
        swipe_refresh.setVisibility(View.VISIBLE);
        swipe_refresh.setRefreshing(false);
        mListView.stopLoadMore();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != locationClient) {
            // Releases the location client and clears the field so it is not used again.
            locationClient.onDestroy();
            locationClient = null;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent();
        // The club id is passed to CyhDetailsActivity as "infoid".
        intent.putExtra("infoid", list.get(position).getId());
        intent.setClass(GroupListActivity.this, CyhDetailsActivity.class);
        startActivity(intent);
    }
}
