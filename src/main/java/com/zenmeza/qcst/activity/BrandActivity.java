/*
 * Shows the car clubs that match a brand keyword passed in the Intent, one page at a time.
 * initData posts the keyword and page number. setData either replaces the adapter contents for
 * page 0 or appends later pages. A pull from the top of the SwipyRefreshLayout resets page to 0,
 * and the list footer's load-more increments it. Tapping a row opens CyhDetailsActivity with the
 * club's id.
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
import com.loopj.android.http.RequestParams;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.adapter.CheyouHuiAdapter;
import com.zenmeza.qcst.bean.CheyouHuibean;
import com.zenmeza.qcst.http.HttpUtil;
import com.zenmeza.qcst.view.pullrefresh.ExpertXListView;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class BrandActivity extends BaseActivity implements
		SwipyRefreshLayout.OnRefreshListener, ExpertXListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	private TextView tv_title;
	private ImageView iv_back, iv_right;
	private ExpertXListView mListView;
	private SwipyRefreshLayout swipe_refresh;
	private CheyouHuiAdapter adapter;
	private List<CheyouHuibean.CheyouHui> list;
	private TextView tv_empty;

	private int page = 0;
	private String userid = "1";
	private String key = "";
	/**
	 * The default is always overwritten in initView by the "keyword" extra, which is null if the
	 * Intent lacks it.
	 */
	private String keyword = "奔驰";
	

	@Override
	protected void initView() {
		setContentView(R.layout.refresh_layout_title);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		keyword = getIntent().getStringExtra("keyword");
		swipe_refresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
		swipe_refresh.setOnRefreshListener(this);
		swipe_refresh.setColorSchemeResources(R.color.refresh_red,
				R.color.refresh_blue, R.color.refresh_yellow,
				R.color.refresh_green);
		mListView = (ExpertXListView) findViewById(R.id.listView);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		// The list's own pull-to-refresh and header are turned off because refreshing from the top
		// is handled by swipe_refresh instead.
		mListView.removeHeaderView(mListView.getHeaderView());
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("品牌");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_back.setVisibility(View.VISIBLE);
		iv_right.setVisibility(View.GONE);
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		// The blocking dialog appears only for the first page; onFinish hides it after both
		// success and failure.
		if (page == 0)
			showLoadingDialog(true);
		RequestParams params = new RequestParams();
		
		params.put("carModel", keyword);
		params.put("page", page);
		HttpUtil.getInstance().post(this, Constants.BASE_URL + "carclub/conditionsQuery", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String json = new String(responseBody);
						CheyouHuibean bean = GsonUtil.GsonToBean(json,
								CheyouHuibean.class);
						setData(bean);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(BrandActivity.this,
								"车友会列表请求失败-"+error.toString(), Toast.LENGTH_SHORT)
								.show();
						// Any network failure closes the screen, so the page counter is never
						// rolled back.
						finish();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						hideLoadingDialog(true);
					}
				});
	}

	private void setData(CheyouHuibean bean) {
		if (bean.getStatuses_code().equals("10001")) {
			// An empty first page shows the empty-state text and returns early, leaving adapter
			// and list untouched.
			if (page == 0&&bean.getGroupList().size()==0) {
				tv_empty.setVisibility(View.VISIBLE);
				tv_empty.setText("没有相关品牌的车友会");
				onLoad();
				return;
			}
			if (page == 0) {
				// Page 0 replaces the held list; later pages go only to the adapter through add.
				list = bean.getGroupList();
				if (adapter == null) {
					adapter = new CheyouHuiAdapter(this, list);
					mListView.setAdapter(adapter);
				} else {
					adapter.setResult(list);
					adapter.notifyDataSetChanged();
				}
			} else {
				// An empty later page marks the end of the list in the footer instead of
				// appending.
				if (bean.getGroupList().size() == 0) {
					mListView.stopLoadMore();
					mListView.hintFooterStr("没有更多了");
				} else {
					adapter.add(bean.getGroupList());
					adapter.notifyDataSetChanged();
				}
			}
		} else {
			// Any status other than 10001 is shown as the end of the list rather than as an error.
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
		// Only a pull from the top is handled; a bottom swipe does nothing, because paging goes
		// through onLoadMore.
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.up_from_bottom);
			mListView.setAnimation(animation);
			page = 0;
			initData();
		}
	}

	/**
	 * Left empty because pull refresh on the list is disabled in initView.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request, so page N is fetched with the same keyword.
		page++;
		initData();
	}

	/**
	 * Called after each response to stop both the swipe spinner and the footer's loading state.
	 */
	private void onLoad() {
		swipe_refresh.setVisibility(View.VISIBLE);
		swipe_refresh.setRefreshing(false);
		mListView.stopLoadMore();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Guards against taps before the first page has loaded or when no results came back.
		if (list == null || list.size() == 0) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("infoid", list.get(position).getId());
		intent.setClass(BrandActivity.this, CyhDetailsActivity.class);
		BrandActivity.this.startActivity(intent);
	}
}
