/*
 * Lists recommended users for the logged-in user, page by page. initData issues a GET with the
 * page number and the stored user id. setData replaces the list for page 0 and appends every later
 * page. A pull from the top resets page to 0, and the footer's load-more increments it. Tapping a
 * row opens UserInfoActivity for that user.
 */
package com.zenmeza.qcst.activity;

import com.zenmeza.qcst.Utils.Constants;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.Utils.ShareUtils;
import com.zenmeza.qcst.adapter.CheyouAdapter;
import com.zenmeza.qcst.bean.CheyouBean;
import com.zenmeza.qcst.view.pullrefresh.ExpertXListView;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class CheyouDrActivity extends BaseActivity implements
		SwipyRefreshLayout.OnRefreshListener, ExpertXListView.IXListViewListener, AdapterView.OnItemClickListener {

	private TextView tv_title;
	private ImageView iv_back, iv_right;
	private ExpertXListView mListView;
	private SwipyRefreshLayout swipe_refresh;
	private CheyouAdapter adapter;
	List<CheyouBean.User> userList;

	private int page = 0;
	private String userid = "1";
	private String key = "";

	@Override
	protected void initView() {
		setContentView(R.layout.refresh_layout_title);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("车友达人");
		swipe_refresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
		swipe_refresh.setOnRefreshListener(this);
		swipe_refresh.setColorSchemeResources(R.color.refresh_red,
				R.color.refresh_blue, R.color.refresh_yellow,
				R.color.refresh_green);
		mListView = (ExpertXListView) findViewById(R.id.listView);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.removeHeaderView(mListView.getHeaderView());
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_back.setVisibility(View.VISIBLE);
		// The stored login id replaces the "1" default, so the request is made on behalf of the
		// current user.
		userid = ShareUtils.getInstance(this).getString("userid");
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		if(page==0)
		showLoadingDialog(true);
		// The page and userId are appended to the URL by hand, using the httpClient that
		// BaseActivity provides.
		httpClient.get(Constants.BASE_URL + "user/RecommendTalent"+"?page="+page+"&userId="+userid,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						CheyouBean bean = GsonUtil.GsonToBean(json, CheyouBean.class);
						setData(bean);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(CheyouDrActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
						// A failed load-more steps the page back, so the next load-more asks for
						// the same page again; page 0 never goes negative.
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

	private void setData(CheyouBean bean) {
		if (bean.getStatuses_code().equals("10001")) {
			// Unlike BrandActivity there is no empty-page check: an empty first page just shows an
			// empty list, and empty later pages are appended as-is.
			if (page == 0) {
				userList = bean.getUserList();
				if (adapter == null) {
					adapter = new CheyouAdapter(this, userList);
					mListView.setAdapter(adapter);
				} else {
					adapter.setResult(userList);
					adapter.notifyDataSetChanged();
				}
			} else {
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
		// Only the top direction resets paging; the list itself has pull refresh disabled.
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.up_from_bottom);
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
		// Advanced before the request; the failure handler undoes this step.
		page++;
		initData();
	}

	private void onLoad() {
		swipe_refresh.setVisibility(View.VISIBLE);
		swipe_refresh.setRefreshing(false);
		mListView.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// The row position indexes userList, which was filled from the first page in setData.
		intent.putExtra("userid", userList.get(position).getId());
		intent.setClass(CheyouDrActivity.this, UserInfoActivity.class);
		CheyouDrActivity.this.startActivity(intent);
	}
}
