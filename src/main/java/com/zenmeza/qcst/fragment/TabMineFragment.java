/*
 * Shows the signed-in user's profile tab: avatar, name, a gender·age·city line, car model,
 * signature and post, follow and fan counts, all fetched by one GET request. initView registers
 * the fragment with EventBus and binds the click targets. initData reads the stored user id and
 * requests the profile, and setData fills the views and caches the avatar URL through ShareUtils.
 * A FirstEvent posted elsewhere triggers a new request, and its message decides whether the avatar
 * image is loaded again. The loaded user object is kept so the edit and avatar-viewer screens can
 * be opened with it.
 */
package com.zenmeza.qcst.fragment;

import com.zenmeza.qcst.Utils.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.Utils.Options;
import com.zenmeza.qcst.Utils.ShareUtils;
import com.zenmeza.qcst.Utils.TimeUtil;
import com.zenmeza.qcst.activity.CheyouListActivity;
import com.zenmeza.qcst.activity.EditInfoActivity;
import com.zenmeza.qcst.activity.ImageShowActivity;
import com.zenmeza.qcst.activity.MyCarClubActivity;
import com.zenmeza.qcst.activity.PostListActivity;
import com.zenmeza.qcst.activity.SettingActivity;
import com.zenmeza.qcst.activity.WebViewDetailsActivity;
import com.zenmeza.qcst.bean.FirstEvent;
import com.zenmeza.qcst.bean.UserBean;
import de.greenrobot.event.EventBus;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class TabMineFragment extends BaseFragment implements View.OnClickListener {
    private ImageView iv_pic;
    private TextView tv_name;
    private TextView tv_info;
    private TextView tv_car_type;
    private TextView tv_fb;
    private TextView tv_gz;
    private TextView tv_fs;
    private TextView tv_introduce;
    private TextView tv_edit_info;
    private RelativeLayout rl_setting;
    private RelativeLayout rl_my_cyh;
    private LinearLayout ll_fb;
    private LinearLayout ll_follow;
    private LinearLayout ll_fans;
    /**
     * Display options for the avatar image, taken once in initView and reused for every reload.
     */
    DisplayImageOptions options;
    /**
     * Null until the first successful response; the edit and avatar clicks do nothing while it is
     * null.
     */
    UserBean.User user;
    private RelativeLayout rl_game;

    /**
     * The initial value never reaches a request, because initData always replaces it with the
     * stored id first.
     */
    private String userid = "4";
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Each registration here must be matched by the unregister in onDestroyView before the
        // view is created again, so the pair follows the view lifecycle.
        EventBus.getDefault().register(this);

        iv_pic = view.findViewById(R.id.iv_pic);
        tv_name = view.findViewById(R.id.tv_name);
        tv_info = view.findViewById(R.id.tv_info);
        tv_car_type = view.findViewById(R.id.tv_car_type);
        tv_introduce = view.findViewById(R.id.tv_introduce);
        tv_fb = view.findViewById(R.id.tv_fb);
        tv_gz = view.findViewById(R.id.tv_gz);
        tv_fs = view.findViewById(R.id.tv_fs);
        tv_edit_info = view.findViewById(R.id.tv_edit_info);
        rl_setting = view.findViewById(R.id.rl_setting);
        rl_my_cyh = view.findViewById(R.id.rl_my_cyh);
        rl_game = view.findViewById(R.id.rl_game);
        ll_fb = view.findViewById(R.id.ll_fb);
        ll_follow = view.findViewById(R.id.ll_follow);
        ll_fans = view.findViewById(R.id.ll_fans);
        options = Options.getListOptions();

        rl_setting.setOnClickListener(this);
        tv_edit_info.setOnClickListener(this);
        iv_pic.setOnClickListener(this);
        rl_my_cyh.setOnClickListener(this);
        ll_fb.setOnClickListener(this);
        ll_follow.setOnClickListener(this);
        ll_fans.setOnClickListener(this);
        rl_game.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Reads the id stored under "userid" on every call, including the reloads started by
        // onEventMainThread.
        userid = ShareUtils.getInstance(getActivity()).getString("userid");
        // Always asks for page 0; this screen shows only the first page of the user data.
        httpClient.get(Constants.BASE_URL + "user/getUser?userId=" + userid + "&page=0", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                UserBean bean = GsonUtil.GsonToBean(response, UserBean.class);
                setData(bean);
            }

            // Failures are ignored: the views keep whatever the last successful load put in them,
            // and user stays as it was.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    private void setData(UserBean bean) {
        // Only the status code "10001" updates the views and the stored user.
        if (bean.getStatuses_code().equals("10001")) {
            user = bean.getUser();
            tv_name.setText(user.getNickname());
            String gender = "";
            // Only the exact string "F" selects the first label; any other value, including null,
            // gets the second.
            if ("F".equals(user.getGender())) {
                gender = "男";
            } else {
                gender = "女";
            }
            // The three parts are joined with a middle dot, e.g. the label, then an age of 30
            // followed by 岁, then the city: "<label>·30岁·<city>".
            tv_info.setText(gender + "·" + TimeUtil.timestamp2Age(user.getBirthday()) + "岁·" + user.getCity());
            tv_car_type.setText(user.getCarModel());
            tv_introduce.setText(user.getSignture());
            tv_fb.setText(user.getCountPost());
            tv_gz.setText(user.getCountAttention());
            tv_fs.setText(user.getCountFans());
            // The avatar is loaded on the first successful load and whenever the latest FirstEvent
            // carried "1"; any other message refreshes the text but keeps the current image.
            if ("1".equals(status) || isFirst) {
                imageLoader.displayImage(user.getAvatarFile(), iv_pic, options);
            }
            // The avatar URL is cached on every successful load, even when the image itself was
            // not reloaded.
            ShareUtils.getInstance(getActivity()).putString("usericon", user.getAvatarFile());
            // Cleared only after a successful load, so a failed first request still lets the next
            // success load the avatar.
            isFirst = false;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tab_mine;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.rl_setting:
                intent.setClass(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_edit_info:
                if (user != null) {
                    // The whole user object goes under "obj", which compiles only through
                    // putExtra's Serializable or Parcelable overloads.
                    intent.putExtra("obj", user);
                    intent.setClass(getActivity(), EditInfoActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rl_my_cyh:
                intent.setClass(getActivity(), MyCarClubActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_pic:
                if (user != null) {
                    ArrayList<String> imgPaths = new ArrayList<>();
                    // The viewer gets a one-element list holding the avatar URL, opened at index
                    // 0.
                    imgPaths.add(user.getAvatarFile());
                    intent.putStringArrayListExtra("infos", imgPaths);
                    intent.putExtra("index", 0);
                    intent.setClass(getActivity(), ImageShowActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case R.id.ll_fb:
                intent.setClass(getActivity(), PostListActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_follow:
                intent.setClass(getActivity(), CheyouListActivity.class);
                // The follow list and the fans list open the same activity and differ only by the
                // string type, "3" here and "4" below.
                intent.putExtra("type", "3");
                startActivity(intent);
                break;
            case R.id.ll_fans:
                intent.setClass(getActivity(), CheyouListActivity.class);
                intent.putExtra("type", "4");
                startActivity(intent);
                break;
            case R.id.rl_game:
                intent.setClass(getActivity(), WebViewDetailsActivity.class);
                intent.putExtra("url", "http://m.gamesite.example/usergame_listapi.html");
                intent.putExtra("title", "游戏");
                startActivity(intent);
                break;
        }
    }

    /**
     * status holds the message of the latest FirstEvent and starts as "1"; isFirst stays true
     * until the first successful setData. Together they decide whether setData reloads the avatar.
     */
    private String status = "1";
    private boolean isFirst = true;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters in step with the registration in initView, so no event reaches a fragment
        // whose views are gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread because of its onEventMainThread name, so the reload
     * may touch views; it stores the message first, so setData sees it when the response arrives.
     */
    public void onEventMainThread(FirstEvent event) {
        status = event.getMsg();
        initData();
    }
}
