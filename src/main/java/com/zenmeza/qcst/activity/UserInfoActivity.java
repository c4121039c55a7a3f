/*
 * Profile screen for another user, identified by the "userid" intent extra: a header with avatar,
 * profile text and counts sits above a paged list of that user's posts. initData sends two
 * independent GETs for the current page, one filling the header via setUserData and one filling or
 * extending the list via setData. A pull from the top resets page to 0, and load-more increments
 * it, before calling initData again. The type field holds the follow action to send next and is
 * flipped by setUserData and requestFollow. The header also offers avatar preview, chat, and
 * reporting through an action sheet.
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

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.DialogUIUtils;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.Utils.Options;
import com.zenmeza.qcst.Utils.ShareUtils;
import com.zenmeza.qcst.Utils.TimeUtil;
import com.zenmeza.qcst.adapter.UserInfoAdapter;
import com.zenmeza.qcst.bean.SquareBean;
import com.zenmeza.qcst.bean.UserBean;
import com.zenmeza.qcst.view.ActionSheetDialog;
import com.zenmeza.qcst.view.pullrefresh.ExpertXListView;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayout;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends BaseActivity implements
		SwipyRefreshLayout.OnRefreshListener, ExpertXListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private SwipyRefreshLayout swipe_refresh;
	private ExpertXListView mListView;

	private ImageView iv_back;
	private ImageView iv_chat;
	private ImageView iv_more;
	private ImageView iv_pic;
	private ImageView iv_gz;
	private TextView tv_name;
	private TextView tv_info;
	private TextView tv_car_type;
	private TextView tv_introduce;
	private TextView tv_fb;
	private TextView tv_gz;
	private TextView tv_fs;
	/**
	 * The inflated header is added as list row 0, so list positions run one ahead of postList
	 * indexes.
	 */
	View view;

	private String userid;

	/**
	 * Zero-based page index sent with both requests; 0 means a fresh load that replaces the list.
	 */
	int page = 0;
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private UserInfoAdapter squareAdapter;
	private String status;
	private UserBean.User user;
	/**
	 * Action sent by requestFollow: "ATTENTION" to follow, "CANCEL" to unfollow. It stays
	 * "ATTENTION" until the profile status says otherwise.
	 */
	String type = "ATTENTION";
	private List<SquareBean.Post> postList;
	int type2 = 3;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_user_info);
		userid = getIntent().getStringExtra("userid");
		swipe_refresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
		swipe_refresh.setOnRefreshListener(this);
		swipe_refresh.setColorSchemeResources(R.color.refresh_red,
				R.color.refresh_blue, R.color.refresh_yellow,
				R.color.refresh_green);

		mListView = (ExpertXListView) findViewById(R.id.listView);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		// The list's built-in header is swapped for the profile header, and its own
		// pull-to-refresh is off because SwipyRefreshLayout handles refresh from the top.
		mListView.removeHeaderView(mListView.getHeaderView());
		view = View.inflate(this, R.layout.header_user_info, null);
		mListView.addHeaderView(view);

		iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
		iv_gz = (ImageView) view.findViewById(R.id.iv_gz);
		iv_back = (ImageView) view.findViewById(R.id.iv_back);
		iv_more = (ImageView) view.findViewById(R.id.iv_more);
		iv_chat = (ImageView) view.findViewById(R.id.iv_chat);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_info = (TextView) view.findViewById(R.id.tv_info);
		tv_car_type = (TextView) view.findViewById(R.id.tv_car_type);
		tv_introduce = (TextView) view.findViewById(R.id.tv_introduce);
		tv_fb = (TextView) view.findViewById(R.id.tv_fb);
		tv_gz = (TextView) view.findViewById(R.id.tv_gz);
		tv_fs = (TextView) view.findViewById(R.id.tv_fs);

		options = Options.getListOptions();
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		iv_more.setOnClickListener(this);
		iv_chat.setOnClickListener(this);
		iv_gz.setOnClickListener(this);
		iv_pic.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		// The loading dialog appears only for the first page and is hidden in the profile
		// request's onFinish, so its lifetime follows that request, not the posts request.
		if (page == 0) {
			showLoadingDialog(true);
		}
		// The profile is fetched again on every page change, so follow state and counts refresh
		// alongside load-more.
		String urlUser = Constants.BASE_URL + "user/getUser?page=" + page
				+ "&attionId=" + userid;
		httpClient.get(urlUser, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String json = new String(responseBody);
				UserBean bean = GsonUtil.GsonToBean(json, UserBean.class);
				setUserData(bean);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(UserInfoActivity.this, "个人用户信息请求失败",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				hideLoadingDialog(true);
			}
		});

		String url = Constants.BASE_URL + "post/getSendPostForUser?otherId="
				+ userid + "&page=" + page;
		httpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String json = new String(responseBody);
				SquareBean sb = GsonUtil.GsonToBean(json, SquareBean.class);
				setData(sb);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(UserInfoActivity.this, "失败", Toast.LENGTH_SHORT)
						.show();
			}
		});

	}

	private void setUserData(UserBean bean) {
		// Only a statuses_code of "10001" updates the header; any other code leaves the previous
		// values in place.
		if (bean.getStatuses_code().equals("10001")) {
			this.user = bean.getUser();
			tv_name.setText(this.user.getNickname());
			String sex = "男";
			if (!TextUtils.isEmpty(this.user.getGender())) {
				if (this.user.getGender().equals("F")) {
					sex = "男";
				} else {
					sex = "女";
				}
			}
			// Builds the info line as gender·age岁·city, e.g. "女·25岁·" followed by the city, with
			// the age derived from the birthday timestamp by TimeUtil.
			tv_info.setText(sex
					+ "·"
					+ TimeUtil.timestamp2Age(this.user
							.getBirthday()) + "岁·" + this.user.getCity());
			tv_car_type.setText(this.user.getCarModel());
			tv_introduce.setText(this.user.getSignture());
			tv_fb.setText(this.user.getCountPost());
			tv_gz.setText(this.user.getCountAttention());
			tv_fs.setText(this.user.getCountFans());
			imageLoader.displayImage(this.user.getAvatarFile(), iv_pic, options);
			// The reported status sets the opposite action for the button: when already following,
			// the next tap sends "CANCEL". An unrecognised status leaves type and the icon
			// unchanged.
			status = this.user.getType();
			// 关注状态 ATTENTION：关注 CANCEL_ATTENTION：未关注
			if ("ATTENTION".equals(status)) {// 请求取消关注
				iv_gz.setImageResource(R.drawable.ygz_mine_icon);
				type = "CANCEL";
			} else if ("CANCEL_ATTENTION".equals(status)) {// 请求加关注
				iv_gz.setImageResource(R.drawable.wgz_mine_icon);
				type = "ATTENTION";
			}
		}
	}

	private void setData(SquareBean sb) {
		if (sb.getStatuses_code().equals("10001") && sb.getPostList() != null) {
			// Page 0 replaces the list, creating the adapter on first use; later pages append. An
			// empty page ends load-more and shows a footer message instead of adding rows.
			if (page == 0) {
				postList = sb.getPostList();
				if (squareAdapter == null) {
					squareAdapter = new UserInfoAdapter(UserInfoActivity.this,
							sb.getPostList());
					mListView.setAdapter(squareAdapter);
				} else {
					squareAdapter.setResult(sb.getPostList());
					squareAdapter.notifyDataSetChanged();
				}
				if (sb.getPostList().size() == 0) {
					mListView.stopLoadMore();
					mListView.hintFooterStr("没有内容");
				}
			} else {
				if (sb.getPostList().size() == 0) {
					mListView.stopLoadMore();
					mListView.hintFooterStr("没有更多了");
				} else {
					squareAdapter.add(sb.getPostList());
					squareAdapter.notifyDataSetChanged();
				}
			}
		}
		// Runs for every parsed response, including non-success codes, so the refresh spinner and
		// the load-more footer stop once the posts reply arrives.
		onLoad();
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// Only a pull from the top reloads; it resets page to 0 so setData replaces rather than
		// appends.
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			Animation animation = AnimationUtils.loadAnimation(
					UserInfoActivity.this, R.anim.up_from_bottom);
			mListView.setAnimation(animation);
			page = 0;
			initData();
		}
	}

	/**
	 * Left empty because the list's own pull-to-refresh is turned off in initView.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Example: after the first page, page becomes 1, both requests go out with page=1, and
		// setData appends the returned posts.
		page++;
		initData();
	}

	private void onLoad() {
		swipe_refresh.setVisibility(View.VISIBLE);
		swipe_refresh.setRefreshing(false);
		mListView.stopLoadMore();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_pic:
			// Opens the avatar as a one-image gallery at index 0; the tap does nothing until the
			// profile has loaded.
			if (user != null && user.getAvatarFile() != null) {
				ArrayList<String> imgPaths = new ArrayList<String>();
				imgPaths.add(user.getAvatarFile());
				intent.putStringArrayListExtra("infos", imgPaths);
				intent.putExtra("index", 0);
				intent.setClass(UserInfoActivity.this, ImageShowActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
		case R.id.iv_more:
			showSelectDialog();
			break;
		case R.id.iv_gz:
			requestFollow();
			break;
		case R.id.iv_chat:
			// Chat opens as a C2C conversation keyed by the viewed userid, only once the nickname
			// is known. This screen is finished, so back skips past it.
			if (user != null && user.getNickname() != null) {
				intent.putExtra("identify", userid);
				intent.putExtra("type", TIMConversationType.C2C);
				intent.putExtra("nickname", user.getNickname());
				intent.setClass(UserInfoActivity.this, ChatActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		}
	}

	/**
	 * Sends the current type, and the reply's statuses_code decides the outcome: 10001 confirms
	 * and flips type and the icon, 10000 shows a failure toast, and any other code gives no
	 * feedback.
	 */
	private void requestFollow() {
		String url = Constants.BASE_URL + "attention/attenUser?attentionId="
				+ userid + "&type=" + type;
		httpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String json = new String(responseBody);
				if (10001 == GsonUtil.resolveJson(json, "statuses_code")
						&& type.equals("ATTENTION")) {
					Toast.makeText(UserInfoActivity.this, "关注成功！",
							Toast.LENGTH_SHORT).show();

					type = "CANCEL";
					iv_gz.setImageResource(R.drawable.ygz_mine_icon);
				} else if (10000 == GsonUtil.resolveJson(json, "statuses_code")
						&& type.equals("ATTENTION")) {
					Toast.makeText(UserInfoActivity.this, "关注失败！",
							Toast.LENGTH_SHORT).show();
				} else if (10001 == GsonUtil.resolveJson(json, "statuses_code")
						&& type.equals("CANCEL")) {
					Toast.makeText(UserInfoActivity.this, "取消关注成功！",
							Toast.LENGTH_SHORT).show();

					type = "ATTENTION";
					iv_gz.setImageResource(R.drawable.wgz_mine_icon);
				} else if (10000 == GsonUtil.resolveJson(json, "statuses_code")
						&& type.equals("CANCEL")) {
					Toast.makeText(UserInfoActivity.this, "取消关注失败！",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(UserInfoActivity.this, "关注失败！",
						Toast.LENGTH_SHORT).show();
			}

		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the profile header, so row n maps to postList index n-1; e.g. tapping
		// position 3 opens postList.get(2).
		if (position > 0) {
			Intent intent = new Intent();
			intent.putExtra("obj", postList.get(position - 1));
			intent.setClass(UserInfoActivity.this, PostDetails.class);
			startActivity(intent);
		}

	}

	/**
	 * Only item index 1 triggers reportUser; the sheet built in showSelectDialog holds a single
	 * report item.
	 */
	ActionSheetDialog.OnSheetItemClickListener sheetListener = new ActionSheetDialog.OnSheetItemClickListener() {
		public void onClick(int which) {
			switch (which) {
				case 1:
					reportUser();
					break;
			}
		}
	};

	private void showSelectDialog() {
		ActionSheetDialog ad = new ActionSheetDialog(this)
				.addSheetItem("举报", sheetListener).setCancelable(true)
				.setCanceledOnTouchOutside(true);
		ad.show();
	}

	private void reportUser() {
		// Reports the viewed userid as reportId, with the logged-in user's stored "userid" as
		// informantId; the reason text and type 2 are fixed.
		String url = Constants.BASE_URL + "report/createReport?reason=现在没传理由&type=2&reportId="+userid+"&informantId="+ShareUtils.getInstance(this).getString("userid");
		httpClient.get(url,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  byte[] responseBody) {
						// The response body is read but never inspected, so any successful HTTP
						// reply shows the success toast.
						String json = new String(responseBody);
						DialogUIUtils.showToastCenter("举报成功!");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						DialogUIUtils.showToastCenter("举报失败!");
					}

				});
	}
}
