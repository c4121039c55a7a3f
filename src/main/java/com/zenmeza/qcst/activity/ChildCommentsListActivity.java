/*
 * Shows one comment at the top of a list with its replies below, loaded page by page from the
 * reply-detail endpoint using the comment id from the intent. The comment's avatar, author, time
 * and text come from intent extras and are bound to a header view added to the list. Paging uses
 * one page counter: load-more raises it, a pull from the top resets it, and a failed request
 * lowers it again. Tapping the bottom bar opens a CommentDialog. This activity is that dialog's
 * CallBack, and in process it places a new reply at the top of the loaded list.
 */
package com.zenmeza.qcst.activity;

import com.zenmeza.qcst.Utils.Constants;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.Utils.Options;
import com.zenmeza.qcst.Utils.TimeUtil;
import com.zenmeza.qcst.adapter.CommentDetailAdapter;
import com.zenmeza.qcst.bean.CommentChildBean;
import com.zenmeza.qcst.bean.CommentInfoBean;
import com.zenmeza.qcst.view.RoundImageView;
import com.zenmeza.qcst.view.pullrefresh.ExpertXListView;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;
import com.zenmeza.qcst.wheel.widget.CommentDialog;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 评论列表
 */
public class ChildCommentsListActivity extends BaseActivity implements
        SwipyRefreshLayout.OnRefreshListener, ExpertXListView.IXListViewListener, AdapterView.OnItemClickListener, CommentDialog.CallBack{

    /**
     * Zero-based reply page. Together with adapter, it decides whether setData replaces the rows
     * or appends to them.
     */
    private int page = 0;
    private CommentDetailAdapter adapter;
    private TextView tv_title, tv_empty;
    private ImageView iv_back;
    private ExpertXListView mListView;
    private SwipyRefreshLayout swipe_refresh;
    private String key = "";
    private LinearLayout ll_bottom;
    private View headerView;
    private RelativeLayout rl_bottom;
    RoundImageView riv_icon;
    private TextView tv_name, tv_time, tv_content;
    CommentDialog dialog;
    /**
     * Read from the "commentId" extra in initData, and 0 when that extra is absent. It is used for
     * the request and passed to the reply dialog.
     */
    private int commentId;
    /**
     * Read from the "id" extra, and 0 when absent. It is passed to the reply dialog as a string.
     */
    private int userid;
    /**
     * The backing list handed to the adapter when rows are first set. process inserts new replies
     * into it.
     */
    private List<CommentChildBean.Child> list;

    @Override
    protected void initView() {
        setContentView(R.layout.refresh_layout_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        // Makes the bottom reply bar visible. Tapping rl_bottom inside it opens the reply dialog.
        ll_bottom.setVisibility(View.VISIBLE);

        tv_title.setText("回复");
        swipe_refresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(this);
        // 设置进度动画的颜色
        swipe_refresh.setColorSchemeResources(R.color.refresh_red,
                R.color.refresh_blue, R.color.refresh_yellow,
                R.color.refresh_green);
        mListView = (ExpertXListView) findViewById(R.id.listView);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.removeHeaderView(mListView.getHeaderView());
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);

        // The header holds the comment being replied to. It is inflated with no parent so it can
        // be added to the list.
        headerView = View.inflate(this, R.layout.item_header_comment, null);

        // Must run after mListView is found, because the overload adds the header to it.
        initView(headerView);
    }

    /**
     * Binds the header's views and attaches the header to the list. This happens before setData
     * sets an adapter, which older Android versions require for ListView headers.
     */
    private void initView(View headerView) {
        riv_icon = (RoundImageView) headerView.findViewById(R.id.riv_icon);
        tv_name = (TextView) headerView.findViewById(R.id.tv_name);
        tv_time = (TextView) headerView.findViewById(R.id.tv_time);
        tv_content = (TextView) headerView.findViewById(R.id.tv_content);

        mListView.addHeaderView(headerView);
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        rl_bottom.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // The blocking dialog appears only for the first page. onFinish hides it after every
        // request.
        if (page == 0) {
            showLoadingDialog(true);
        }
        // Intent extras are read again and the header is rebound on every call, including each
        // load-more and each refresh.
        commentId = getIntent().getIntExtra("commentId", 0);
        userid = getIntent().getIntExtra("id", 0);
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("icon"), riv_icon, Options.getListOptions());
        tv_name.setText(getIntent().getStringExtra("name"));
        // The "time" extra is a timestamp string that TimeUtil turns into display text.
        tv_time.setText(TimeUtil.timestamp2Str(getIntent().getStringExtra("time")));
        tv_content.setText(getIntent().getStringExtra("content"));

        httpClient.get(Constants.BASE_URL + "post/getReplyDetail?page=" + page + "&commentId="
                + commentId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String json = new String(responseBody);
                CommentChildBean bean = GsonUtil.GsonToBean(json,
                        CommentChildBean.class);
                setData(bean);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                Toast.makeText(ChildCommentsListActivity.this, "评论列表请求失败", Toast.LENGTH_SHORT).show();
                // Rolls back the page so the next load-more retries the failed page. For example,
                // a failure while requesting page 2 leaves page at 1.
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
     * A "10001" status with a non-null, empty first page shows the empty view. Otherwise a "10001"
     * reply list replaces the rows on page 0 or when no adapter exists yet, and is appended on
     * later pages. An empty later page shows the no-more footer. A null reply list or any other
     * status leaves the rows as they are, and every path ends in onLoad.
     */
    private void setData(CommentChildBean bean) {
        if (bean.getStatuses_code().equals("10001") && page == 0
                && bean.getPostReply() != null && bean.getPostReply().size() == 0) { // 第一页无数据
            setEmpty();
            onLoad();
        } else {

            if (bean.getStatuses_code().equals("10001")) {
                if (bean.getPostReply() != null) {
                    // Checking adapter covers a first page that never loaded. If page 0 failed,
                    // the counter stayed at 0. A successful page 1 then creates the adapter
                    // instead of appending to a missing one.
                    if (page == 0 || adapter == null) {
                        list = bean.getPostReply();
                        if (adapter == null) {
                            adapter = new CommentDetailAdapter(
                                    this, list);
                            mListView.setAdapter(adapter);
                        } else {
                            adapter.setResult(list);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        if (bean.getPostReply().size() == 0) {
                            mListView.stopLoadMore();
                            mListView.hintFooterStr("没有更多了");
                        } else {
                            adapter.add(bean.getPostReply());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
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
                finish();
                break;
            case R.id.rl_bottom:

                // Both ids are passed as strings. The dialog's CallBack is this activity, through
                // process.
                dialog = new CommentDialog(this, commentId + "", userid + "");
                dialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            Animation anim = AnimationUtils.loadAnimation(this,
                    R.anim.up_from_bottom);
            mListView.setAnimation(anim);
            // Resetting to 0 makes setData replace the rows rather than append them.
            page = 0;
            initData();
        }
    }

    /**
     * Left empty because the list's own pull-to-refresh is disabled, so refresh comes from
     * swipe_refresh.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Advances first so initData requests the next page.
        page++;
        initData();
    }

    /**
     * Ends both the swipe spinner and the footer's load-more state after each response.
     */
    private void onLoad() {
        swipe_refresh.setVisibility(View.VISIBLE);
        swipe_refresh.setRefreshing(false);
        mListView.stopLoadMore();
    }

    /**
     * Row taps do nothing here; replying goes through the bottom bar.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    /**
     * Builds a Child row from the reply the dialog hands back. Child is an inner class, so it is
     * created through a CommentChildBean instance. The row goes to index 0 so it shows first. This
     * only happens once the adapter exists; before any page loads, the reply is not shown until
     * the next load.
     */
    @Override
    public void process(int type, CommentInfoBean.CommentInfo commentInfo) {

        CommentChildBean cb = new CommentChildBean();

        CommentChildBean.Child child = cb.new Child(commentInfo.getReplyContent(), commentInfo.getReplierNickname(),
                commentInfo.getReplierAvatar(), commentInfo.getCreateTime());
        if(adapter != null) {
            list.add(0, child);
            adapter.setResult(list);
            adapter.notifyDataSetChanged();
        }

    }

}
