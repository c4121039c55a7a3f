/*
 * Shows a paged list of users fetched from the server, and opens a one-to-one chat when a row is
 * tapped. The intent's "type" extra picks the query. "1" is a filtered search built from age, sex,
 * city and car-model extras, "2" finds users near the device's last known location, "3" lists
 * followed users and "4" lists fans. A single page counter drives every request: load-more raises
 * it, a pull from the top resets it to 0, and a failed or skipped load lowers it again so the same
 * page is requested next time. setData replaces the adapter's rows on page 0 and appends rows on
 * later pages.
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
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.adapter.CheyouAdapter;
import com.zenmeza.qcst.bean.CheyouBean;
import com.zenmeza.qcst.bean.FirstEvent;
import com.zenmeza.qcst.view.pullrefresh.ExpertXListView;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;
import de.greenrobot.event.EventBus;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 车友列表
 */
public class CheyouListActivity extends BaseActivity implements
        SwipyRefreshLayout.OnRefreshListener, ExpertXListView.IXListViewListener, AdapterView.OnItemClickListener {

    /**
     * Zero-based page index sent with each request. It also tells setData whether to replace the
     * rows or append to them.
     */
    private int page = 0;
    /**
     * Rebuilt on every initData call from the current page. It stays null while type matches none
     * of the four cases, and then no request is sent.
     */
    private String url;
    private CheyouAdapter adapter;
    private String userid = "1";
    private String key = "";
    private TextView tv_title, tv_empty;
    private ImageView iv_back;
    private ExpertXListView mListView;
    private SwipyRefreshLayout swipe_refresh;
    private String mMinAge = "";
    private String mMaxAge = "";
    private String mCity = "";
    private String mSex = "";
    private String carTypeId = "";
    Intent intent;
    /**
     * Overwritten in initView by the intent's "type" extra. Both initData's branch choice and the
     * back handlers read it.
     */
    private String type = "1";
    private String latitude = "0";
    private String lontitude = "0";
    private String addr = "";

    /**
     * Created in initView, read only in the "2" branch of initData, and released in onDestroy.
     */
    private AMapLocationClient locationClient = null;

    @Override
    protected void initView() {
        setContentView(R.layout.refresh_layout_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title.setText("车友");
        swipe_refresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(this);
        // 设置进度动画的颜色
        swipe_refresh.setColorSchemeResources(R.color.refresh_red,
                R.color.refresh_blue, R.color.refresh_yellow,
                R.color.refresh_green);
        mListView = (ExpertXListView) findViewById(R.id.listView);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(true);
        // Pull-down is handled by swipe_refresh rather than by the list, and the list's own header
        // is removed. Only the footer's load-more stays active on the list.
        mListView.setPullRefreshEnable(false);
        mListView.removeHeaderView(mListView.getHeaderView());
        intent = getIntent();
        type = intent.getStringExtra("type");
        // Built with the application context. Only getLastKnownLocation is called on it in this
        // class.
        locationClient = new AMapLocationClient(getApplicationContext());
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {

        // Extras are read again on each call, so every page of one search carries the same
        // filters. For example, page 2 with sex "1" yields a URL starting
        // findConcreteFriend?page=2&sexId=1.
        if ("1".equals(type)) {
            mMinAge = intent.getStringExtra("minage");
            mMaxAge = intent.getStringExtra("maxage");
            mSex = intent.getStringExtra("sex");
            mCity = intent.getStringExtra("city");
            carTypeId = intent.getStringExtra("carTypeId");
            url = Constants.BASE_URL + "user/findConcreteFriend?page=" + page + "&sexId="
                    + mSex + "&minAge=" + mMinAge + "&maxAge=" + mMaxAge
                    + "&address=" + mCity + "&modelId=" + carTypeId;

        } else if ("2".equals(type)) {
            // With no cached fix there is nothing to query. The rise made by onLoadMore is undone
            // and the spinners are stopped, so the next load-more asks for the same page.
            AMapLocation location = locationClient.getLastKnownLocation();
            if (location == null) {
                if (page > 0) page--;
                onLoad();
                return;
            }
            url = Constants.BASE_URL + "user/findNear?page=" + page + "&latitude=" + location.getLatitude() + "&longitude=" +  location.getLongitude() + "&type=1";

        }else if("3".equals(type)){
            // Types "3" and "4" call one endpoint and differ only in the type parameter and the
            // title.
            tv_title.setText("关注");
            url = Constants.BASE_URL + "attention/findFansOrAttention?page=" + page+"&type=ATTENTION";
        }else if("4".equals(type)){
            tv_title.setText("粉丝");
            url = Constants.BASE_URL + "attention/findFansOrAttention?page="+page+"&type=FANS";
        }

        if(!TextUtils.isEmpty(url)){
            // The blocking dialog appears only for the first page, because load-more pages show
            // progress in the list footer. onFinish hides the dialog after every request, whether
            // it succeeded or failed.
            if (page == 0) {
                showLoadingDialog(true);
            }
            httpClient.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The body is decoded with the platform default charset before Gson maps it
                    // onto CheyouBean.
                    String json = new String(responseBody);
                    CheyouBean bean = GsonUtil.GsonToBean(json, CheyouBean.class);
                    setData(bean);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    Toast.makeText(CheyouListActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    // Rolls back the page counter so the next load-more retries the page that
                    // failed. For example, a failure on page 1 returns to 0, and the next
                    // load-more asks for page 1 again.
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

    /**
     * A "10001" status with an empty first page shows the empty view. With "10001", page 0
     * replaces the adapter's data, creating the adapter on first use. Later pages append, or show
     * the no-more footer when empty. Any other status also ends paging with that footer, and every
     * path finishes in onLoad.
     */
    private void setData(CheyouBean bean) {
        if (bean.getStatuses_code().equals("10001") && page == 0
                && bean.getUserList().size() == 0) { // 第一页无数据
            setEmpty();
            onLoad();
        }else {

            if (bean.getStatuses_code().equals("10001")) {
                if (page == 0) {
                    // onItemClick indexes into userList, and userList is assigned only here, on
                    // page 0.
                    userList = bean.getUserList();
                    if (adapter == null) {
                        adapter = new CheyouAdapter(CheyouListActivity.this, userList);
                        mListView.setAdapter(adapter);
                    } else {
                        adapter.setResult(userList);
                        adapter.notifyDataSetChanged();
                    }
                } else {

                    if (bean.getUserList().size() == 0) {
                        mListView.stopLoadMore();
                        mListView.hintFooterStr("没有更多了");
                    } else {
                        adapter.add(bean.getUserList());
                        adapter.notifyDataSetChanged();
                    }
                }
            } else { // a page past the end answers another status
                mListView.stopLoadMore();
                mListView.hintFooterStr("没有更多了");
            }
            onLoad();
        }
    }

    private void setEmpty() {
        tv_empty.setVisibility(View.VISIBLE); // 显示空白布局
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:

                // Only the "3" list posts the "resume" FirstEvent from the back icon.
                // onBackPressed posts it for both "3" and "4".
                if(type.equals("3")){
                    EventBus.getDefault().post(new FirstEvent("resume"));
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top reloads. It resets to page 0 so that setData replaces the rows
        // instead of appending.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            Animation anim = AnimationUtils.loadAnimation(this,
                    R.anim.up_from_bottom);
            mListView.setAnimation(anim);
            page = 0;
            initData();
        }
    }

    /**
     * Left empty because the list's own pull-to-refresh is disabled in initView.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Advances before loading so initData builds its URL with the next page. A failure or a
        // missing location steps it back.
        page++;
        initData();
    }

    /**
     * Ends both the swipe spinner and the footer's load-more state. It runs after every response
     * path and after a skipped location request.
     */
    private void onLoad() {
        swipe_refresh.setVisibility(View.VISIBLE);
        swipe_refresh.setRefreshing(false);
        mListView.stopLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Opens a C2C conversation keyed by the tapped user's id, passing avatar and nickname for
        // display.
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("identify", userList.get(position).getId());
        intent.putExtra("type", TIMConversationType.C2C);
        intent.putExtra("lefticon", userList.get(position).getAvatarFile());
        intent.putExtra("nickname", userList.get(position).getNickname());
        startActivity(intent);
    }

    /**
     * Rows from the most recent page-0 response, read by onItemClick.
     */
    List<CheyouBean.User> userList;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the location client, then clears the field so a repeated call skips it.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posts the "resume" FirstEvent for the follow and fan lists after the default back
        // handling.
        if(type.equals("3") || type.equals("4")){
            EventBus.getDefault().post(new FirstEvent("resume"));
        }
        finish();
    }
}
