/*
 * Shows a paged list of the approved members of one car club, chosen by the "infoid" intent extra,
 * and opens a one-to-one chat when a member is tapped. initView wires the swipe layout and the
 * list, initData fetches the page held in the page field, and setData either replaces the
 * adapter's rows (page 0) or appends to them. A swipe from the top resets page to 0, while
 * reaching the list bottom increments it before fetching, and a failed fetch rolls that increment
 * back. onLoad ends both the swipe spinner and the list footer after every response.
 */
package com.zenmeza.qcst.activity;

import com.zenmeza.qcst.Utils.Constants;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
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
import com.zenmeza.qcst.Utils.DialogUIUtils;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.adapter.CyhCyAdapter;
import com.zenmeza.qcst.bean.CheyouBean;
import com.zenmeza.qcst.view.pullrefresh.ExpertXListView;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 车友会成员
 */
public class CyhCyActivity extends BaseActivity implements
        SwipyRefreshLayout.OnRefreshListener, ExpertXListView.IXListViewListener, AdapterView.OnItemClickListener {
    private SwipyRefreshLayout swipe_refresh;
    private ExpertXListView mListView;
    private ImageView iv_back;
    /**
     * Zero-based page index sent as the page query parameter; 0 means a fresh load that replaces
     * the list and shows the loading dialog.
     */
    private int page = 0;
    private TextView tv_title;
    private String userid = "1";
    private int type;
    private String infoid;
    private String key = "";
    private CyhCyAdapter adapter;
    /**
     * Holds the rows of the most recent page-0 response; onItemClick reads tapped positions from
     * this list.
     */
    List<CheyouBean.User> userList;

    @Override
    protected void initView() {
        setContentView(R.layout.refresh_layout_title);
        type = getIntent().getIntExtra("type", 0);
        infoid = getIntent().getStringExtra("infoid");
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("车友会成员");
        swipe_refresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(this);
        swipe_refresh.setColorSchemeResources(R.color.refresh_red,
                R.color.refresh_blue, R.color.refresh_yellow,
                R.color.refresh_green);

        mListView = (ExpertXListView) findViewById(R.id.listView);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(true);
        // Refreshing from the top is handled by the surrounding SwipyRefreshLayout, so the list's
        // own pull-to-refresh and header view are turned off and only its load-more footer stays
        // active.
        mListView.setPullRefreshEnable(false);
        mListView.removeHeaderView(mListView.getHeaderView());
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        itemOnLongClick();
    }

    @Override
    protected void initData() {
        // Only the first page shows the blocking dialog; later pages rely on the list footer as
        // their progress indicator.
        if (page == 0) {
            showLoadingDialog(true);
        }
        // Asks only for members with status THROUGH in the club infoid; for example, the second
        // load-more after a fresh load requests page=2.
        httpClient.get(Constants.BASE_URL + "carclub/showUserList?page=" + page
                + "&groupId=" + infoid
                + "&status=THROUGH", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String json = new String(bytes);
                CheyouBean bean = GsonUtil.GsonToBean(json, CheyouBean.class);
                setData(bean);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (bytes != null) {
                    String json = new String(bytes);
                    DialogUIUtils.showToastCenter(json);
                }
                // Undoes the increment made in onLoadMore so the next attempt asks for the same
                // page again; page 0 is left as is.
                if (page > 0) page--;
                onLoad();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the dialog is hidden whichever
                // way the request ends.
                hideLoadingDialog(true);
            }
        });
    }

    private void setData(CheyouBean bean) {
        // Any status code other than "10001" is handled as having no more data: the footer stops
        // and shows a no-more hint, and the list is left as it was.
        if (bean.getStatuses_code().equals("10001")) {
            if (page == 0) {
                userList = bean.getUserList();
                // The adapter is created on the first successful page-0 load; later refreshes
                // reuse it and only swap its data.
                if (adapter == null) {
                    adapter = new CyhCyAdapter(this, userList);
                    mListView.setAdapter(adapter);
                } else {
                    adapter.setResult(userList);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Later pages are appended to the adapter's existing rows.
                adapter.add(bean.getUserList());
                adapter.notifyDataSetChanged();
            }
        } else {
            mListView.stopLoadMore();
            mListView.hintFooterStr("没有更多了");
        }
        onLoad();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a swipe from the top reloads; more rows come through onLoadMore instead.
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
        // The field is incremented first because initData reads it to build the request.
        page++;
        initData();
    }

    private void onLoad() {
        swipe_refresh.setVisibility(View.VISIBLE);
        swipe_refresh.setRefreshing(false);
        mListView.stopLoadMore();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens a one-to-one conversation, passing the member's id as "identify" along with the
        // nickname and avatar shown in the chat.
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("identify", userList.get(position).getId());
        intent.putExtra("nickname", userList.get(position).getNickname());
        intent.putExtra("lefticon", userList.get(position).getAvatarFile());
        intent.putExtra("type", TIMConversationType.C2C);
        startActivity(intent);
    }
    private void itemOnLongClick() {//ListView 的长按事件
        mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                                            ContextMenu.ContextMenuInfo menuInfo) {
                // Item id 0 is the id that onContextItemSelected switches on.
                menu.add(0, 0, 0, "删除");
            }
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case 0:
                Toast.makeText(this, "删除", Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
        return super.onContextItemSelected(item);
    }


}
