/*
 * A fragment shows a "square" feed: a list of posts with an inflated header that holds a user grid
 * and three shortcut buttons. A top swipe from the SwipyRefreshLayout resets `page` to 0, and the
 * list's load-more raises it, both through `initData`. `setData` uses `page` to decide whether to
 * replace the post and user lists or to append posts, and then ends the refresh through `onLoad`.
 * The broadcast receiver edits a post in `postList` by index, and both click listeners read
 * `userList` and `postList`, so those lists must be filled before the user taps a row or a
 * broadcast arrives.
 */
package com.zenmeza.qcst.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeza.qcst.R;
import com.zenmeza.qcst.activity.PostDetails;
import com.zenmeza.qcst.activity.SearchActivity;
import com.zenmeza.qcst.activity.UserInfoActivity;
import com.zenmeza.qcst.activity.WritePostActivity;
import com.zenmeza.qcst.adapter.SquareAdapter;
import com.zenmeza.qcst.adapter.SquareGridAdapter;
import com.zenmeza.qcst.bean.SquareBean;
import com.zenmeza.qcst.view.MyGrideView;
import com.zenmeza.qcst.view.pullrefresh.ExpertXListView;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.Serializable;
import java.util.List;

public class TabSquareFragment2 extends BaseVideoFragment implements
		SwipyRefreshLayout.OnRefreshListener, ExpertXListView.IXListViewListener,
		View.OnClickListener {

	private SwipyRefreshLayout swipe_refresh;
	private ExpertXListView mListView;
	private SquareAdapter squareAdapter;
	private SquareGridAdapter squareGridAdapter;
	private TextView tv_search;
	private MyGrideView grid_userlist;
	private LinearLayout ll_live, ll_pic, ll_video;
	/**
	 * Page 0 means the first page, which `setData` replaces; any higher value makes it append
	 * posts instead.
	 */
	int page = 0;
	View headerView;
	private List<SquareBean.User> userList;
	private List<SquareBean.Post> postList;

	@Override
	protected int getLayoutId() {
		return R.layout.tab_square;
    }
    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        tv_search = (TextView) rootView.findViewById(R.id.tv_search);
        swipe_refresh = (SwipyRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(this);
        swipe_refresh.setColorSchemeResources(R.color.refresh_red, R.color.refresh_blue, R.color.refresh_yellow, R.color.refresh_green);
        mListView = (ExpertXListView) rootView.findViewById(R.id.listView);
        mListView.setXListViewListener(this);
        // Load-more at the bottom stays on, but the list's own pull-refresh is off because top
        // refresh comes from `swipe_refresh`.
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(false);
        mListView.removeHeaderView(mListView.getHeaderView());

        headerView = View.inflate(getActivity(), R.layout.header_tab_square, null);
        grid_userlist = (MyGrideView) headerView.findViewById(R.id.grid_userlist);
        // Adding the header shifts every post row down by one, which the row click listener in
        // `initData` undoes with `position - 1`.
        mListView.addHeaderView(headerView);

        ll_live = (LinearLayout) headerView.findViewById(R.id.ll_live);
        ll_pic = (LinearLayout) headerView.findViewById(R.id.ll_pic);
        ll_video = (LinearLayout) headerView.findViewById(R.id.ll_video);
        ll_live.setOnClickListener(this);
        ll_pic.setOnClickListener(this);
        ll_video.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        grid_userlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The grid has no header, so a grid position maps straight to a `userList` index;
                // `userList` is only set when `setData` handles page 0.
                intent.putExtra("userid", userList.get(position).getId());
                intent.setClass(getActivity(), UserInfoActivity.class);
                startActivity(intent);
            }
        });

	}




	@Override
    protected void initData() {
		// Only page 0 shows the loading dialog; load-more pages don't.
		if (page == 0) {
			showLoadingDialog(true);
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the header view
				if (position < 1)
					return;
				Intent intent = new Intent();
				// For example, a tap at list position 3 opens post index 2, and that index is also
				// sent as `key_item_index`.
				intent.putExtra("obj", (Serializable) postList.get(position-1));
				intent.putExtra("key_item_index", position - 1);
				intent.setClass(getActivity(), PostDetails.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Updates one post in place, chosen by the "index" extra, which defaults to 0 when the extra
	 * is missing.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			switch (action) {
			case "com.idailycar.chemahe.action.PRAISE_COMPLETE":
				int index = intent.getIntExtra("index", 0);
				// The like count is stored as a string, so "7" becomes "8"; a non-numeric count
				// throws `NumberFormatException`.
				int likeCount = Integer.parseInt(postList.get(index).getLikeCount());
				postList.get(index).setLiked(true);
				postList.get(index).setLikeCount((likeCount + 1) + "");
				squareAdapter.notifyDataSetChanged();
				break;
			case "com.idailycar.chemahe.action.COMMENT_COMPLETE":
				int commentIndex = intent.getIntExtra("index", 0);
				String comments = intent.getStringExtra("comments");
				// The reply count is replaced with the string sent in the broadcast, not
				// incremented.
				postList.get(commentIndex).setReplyCount(comments);
				squareAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	private void setData(SquareBean bean) {
		// Only the status "10001" counts as success; a null status code would throw
		// `NullPointerException`.
		if (bean.getStatuses_code().equals("10001")) {
			if (page == 0) {
				postList = bean.getPostList();
				// The adapters are created on the first successful page-0 load and reused after
				// that, so a refresh swaps their data instead of resetting the list.
				if (squareAdapter == null) {
					squareAdapter = new SquareAdapter(getActivity(), postList);
					mListView.setAdapter(squareAdapter);
                } else {
                    squareAdapter.setResult(postList);
                    squareAdapter.notifyDataSetChanged();
                }
                userList = bean.getUserList();
                if (squareGridAdapter == null) {
                    squareGridAdapter = new SquareGridAdapter(getActivity(), userList);
                    grid_userlist.setAdapter(squareGridAdapter);
				} else {
					squareGridAdapter.setResult(userList);
					squareGridAdapter.notifyDataSetChanged();
				}
            } else {
                // This branch needs `squareAdapter` to exist, so page 0 must have loaded before
                // any later page.
                squareAdapter.add(bean.getPostList());
                squareAdapter.notifyDataSetChanged();
            }
        } else {
            // Any non-success status is treated as the end of the data: load-more stops and the
            // footer shows the "no more" hint.
            mListView.stopLoadMore();
            mListView.hintFooterStr("没有更多了");
        }
        // `onLoad` runs on both branches, so the spinner and load-more always end after a
        // response.
        onLoad();
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only the TOP direction is handled; loading further pages comes from the list's
        // `onLoadMore`.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            Animation animation = AnimationUtils.loadAnimation(
                    getActivity(), R.anim.up_from_bottom);
            mListView.setAnimation(animation);
            // Resetting to 0 before `initData` makes the next `setData` replace the lists rather
            // than append to them.
            page = 0;
            initData();
        }
    }

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// For example, the page goes from 0 to 1, so the following `setData` appends posts.
		page += 1;
		initData();
	}

	private void onLoad() {
		swipe_refresh.setVisibility(View.VISIBLE);
		swipe_refresh.setRefreshing(false);
		mListView.stopLoadMore();
	}

	@Override
	public void onClick(View v) {
		// One intent is reused, and only the picture and search entries start an activity; the
		// live and video entries just show a toast.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_live:
			Toast.makeText(getActivity(), "live", Toast.LENGTH_SHORT).show();
			break;
		case R.id.ll_pic:
			intent.setClass(getActivity(), WritePostActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_video:
			Toast.makeText(getActivity(), "视频", Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_search:
			intent.setClass(getActivity(), SearchActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		// Stops any playing video when the fragment leaves the screen.
		JCVideoPlayer.releaseAllVideos();
	}
}
