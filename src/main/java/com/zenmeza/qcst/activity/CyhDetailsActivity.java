/*
 * Shows one car club's details, loaded by the "infoid" group id, and adapts the screen to the
 * viewer's membership status. initData fetches the detail, and setData fills the views and stores
 * the status in type. onClick later branches on type and mStatus to choose an action sheet, a
 * screen or a group call. THROUGH and ADMIN reveal the announcement and the second introduction
 * block, and ADMIN also reveals the management row. AUDIT and REJECT show the join button.
 * Joining, leaving and dissolving go through the IM SDK's group manager with infoid as the group
 * id, while reporting is an HTTP request.
 */
package com.zenmeza.qcst.activity;

import com.zenmeza.qcst.Utils.Constants;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupManager;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.DialogUIUtils;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.Utils.Options;
import com.zenmeza.qcst.Utils.ShareUtils;
import com.zenmeza.qcst.Utils.T;
import com.zenmeza.qcst.bean.CyhDetailsBean;
import com.zenmeza.qcst.view.ActionSheetDialog;
import com.zenmeza.qcst.view.RoundImageView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/* 车友会详情
* */
public class CyhDetailsActivity extends BaseActivity {
    private ImageView iv_more;
    private ImageView iv_back;
    private RoundImageView riv_add_friend;
    private RoundImageView riv_icon;
    private RoundImageView riv_icon2;
    private RoundImageView riv_icon3;
    private RelativeLayout rl_tiezi;
    private RelativeLayout rl_guanli;
    private RelativeLayout rl_huodong;
    private RelativeLayout rl_wx;
    private RelativeLayout rl_cyh_members;
    private Button btn_jiaru;
    private TextView tv_type_addr;
    private TextView tv_name;
    private TextView tv_gonggao;
    private TextView tv_introduce;
    private TextView tv_count;
    private TextView tv_qq;
    private TextView tv_contact;
    private TextView tv_phone;
    private TextView tv_introduce_2;
    private LinearLayout ll_gonggao;
    private LinearLayout ll_introduce;
    private LinearLayout ll_introduce2;
    private View view_line;
    private ImageView iv_pic;
    /**
     * Shared loader instance used for the club picture and the member avatars.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    private String infoid;
    /**
     * Last parsed detail response; onClick reads it for the WeChat row and serialises it for the
     * management screen, so those taps rely on a load that has finished.
     */
    CyhDetailsBean bean;
    /**
     * Membership status string from the response; it starts as "REJECT" and is reset to it when
     * the response has no status, so the more menu then falls back to the report sheet.
     */
    String type = "REJECT";
    /**
     * True only for THROUGH and ADMIN; it is handed to HdActivity as the "status" extra.
     */
    private boolean mStatus = false;//审批中 是否可见活动

    @Override
    protected void initView() {
        setContentView(R.layout.activity_cyh_details);
        ll_gonggao = (LinearLayout) findViewById(R.id.ll_gonggao);
        ll_introduce = (LinearLayout) findViewById(R.id.ll_introduce);
        ll_introduce2 = (LinearLayout) findViewById(R.id.ll_introduce2);
        rl_cyh_members = (RelativeLayout) findViewById(R.id.rl_cyh_members);
        riv_add_friend = (RoundImageView) findViewById(R.id.riv_add_friend);
        btn_jiaru = (Button) findViewById(R.id.btn_jiaru);

        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        riv_icon = (RoundImageView) findViewById(R.id.riv_icon);
        riv_icon2 = (RoundImageView) findViewById(R.id.riv_icon2);
        riv_icon3 = (RoundImageView) findViewById(R.id.riv_icon3);
        rl_tiezi = (RelativeLayout) findViewById(R.id.rl_tiezi);
        rl_guanli = (RelativeLayout) findViewById(R.id.rl_guanli);
        rl_huodong = (RelativeLayout) findViewById(R.id.rl_huodong);
        rl_wx = (RelativeLayout) findViewById(R.id.rl_wx);
        tv_type_addr = (TextView) findViewById(R.id.tv_type_addr);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_gonggao = (TextView) findViewById(R.id.tv_gonggao);
        tv_introduce = (TextView) findViewById(R.id.tv_introduce);
        tv_count = (TextView) findViewById(R.id.tv_count);

        tv_qq = (TextView) findViewById(R.id.tv_qq);
        tv_contact = (TextView) findViewById(R.id.tv_contact);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_introduce_2 = (TextView) findViewById(R.id.tv_introduce_2);
        view_line = findViewById(R.id.view_line);

    }

    @Override
    protected void setListener() {
        iv_more.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        riv_add_friend.setOnClickListener(this);
        rl_tiezi.setOnClickListener(this);
        rl_guanli.setOnClickListener(this);
        rl_huodong.setOnClickListener(this);
        rl_wx.setOnClickListener(this);
        rl_cyh_members.setOnClickListener(this);
        btn_jiaru.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        showLoadingDialog(true);
        // Set before the request starts, so every image load in setData uses these options.
        options = Options.getListOptions();
        infoid = getIntent().getStringExtra("infoid");
        httpClient.get(Constants.BASE_URL + "carclub/getCarClubDetail?groupId="+infoid,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String json = new String(bytes);
                        bean = GsonUtil.GsonToBean(json, CyhDetailsBean.class);
                        setData(bean);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        // Any HTTP failure closes the screen after the toast, since there is
                        // nothing to show.
                        DialogUIUtils.showToastCenter("请求失败");
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish runs after both success and failure, so the dialog always goes
                        // away.
                        hideLoadingDialog(true);
                    }
                });
    }

    private void setData(CyhDetailsBean bean) {
        // A response without a carClub object closes the screen before any view is touched, which
        // keeps the getCarClub calls below from failing.
        if (bean.getCarClub() == null) {
            DialogUIUtils.showToastCenter("数据格式类型出现错误！");
            finish();
            return;
        }
        imageLoader.displayImage(bean.getCarClub().getPicture(), iv_pic,options);

        type = bean.getCarClub().getStatus();
        // With no status, the method returns after only the picture is loaded, so the name, counts
        // and contact views stay unfilled.
        if (type == null) {
            type = "REJECT";
            DialogUIUtils.showToastCenter("状态类型出现错误！");
            return;
        }
        // Each case only reveals views or relabels the join button; nothing is hidden again, so
        // the starting visibility comes from the layout.
        switch (type) {
            case "AUDIT":
                btn_jiaru.setVisibility(View.VISIBLE);
                btn_jiaru.setText("审核中");
                mStatus = false;
                break;
            case "THROUGH":
                ll_gonggao.setVisibility(View.VISIBLE);
                ll_introduce.setVisibility(View.GONE);
                ll_introduce2.setVisibility(View.VISIBLE);
                mStatus =true;
                break;
            case "REJECT":
                btn_jiaru.setVisibility(View.VISIBLE);
                mStatus =false;
                break;
            case "ADMIN":
                ll_gonggao.setVisibility(View.VISIBLE);
                ll_introduce.setVisibility(View.GONE);
                ll_introduce2.setVisibility(View.VISIBLE);
                rl_guanli.setVisibility(View.VISIBLE);
                view_line.setVisibility(View.VISIBLE);
                mStatus =true;
                break;
            default:
                DialogUIUtils.showToastCenter("数据类型出现错误！");
                finish();
        }
        tv_name.setText(bean.getCarClub().getName());
        tv_type_addr.setText(bean.getCarClub().getCarModel()+"·"+bean.getCarClub().getCity());
        tv_gonggao.setText(bean.getCarClub().getAnnouncement());
        tv_introduce.setText(bean.getCarClub().getContent());
        // Shows the member count with its labels, e.g. a count of 12 gives "共12人".
        tv_count.setText("共"+bean.getCarClub().getCount()+"人");
        List<CyhDetailsBean.CarClub.Riders> riders = bean.getCarClub().getRiders();
        // Fills up to three avatar slots in order: with five riders the first three are shown,
        // with two riders the first two, and with none every slot is left untouched. size() is
        // called directly, so riders must be present in the response.
        if (riders.size()>2){
            imageLoader.displayImage(riders.get(0).getAvatarFile(), riv_icon,options);
            imageLoader.displayImage(riders.get(1).getAvatarFile(), riv_icon2,options);
            imageLoader.displayImage(riders.get(2).getAvatarFile(), riv_icon3,options);
        }else if (riders.size()==1){
            imageLoader.displayImage(riders.get(0).getAvatarFile(), riv_icon,options);
        }else if (riders.size()==2){
            imageLoader.displayImage(riders.get(0).getAvatarFile(), riv_icon,options);
            imageLoader.displayImage(riders.get(1).getAvatarFile(), riv_icon2,options);
        }
        tv_qq.setText(bean.getCarClub().getQq());
        tv_contact.setText(bean.getCarClub().getContact());
        tv_phone.setText(bean.getCarClub().getPhone());
        tv_introduce_2.setText(bean.getCarClub().getContent());
    }

    @Override
    public void onClick(View view) {
        // One Intent serves every branch, though only some branches start it.
        Intent intent=new Intent();
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_cyh_members:
                intent.setClass(this, CyhCyActivity.class);
                intent.putExtra("type",type);
                // The members screen finds the club through this id.
                intent.putExtra("infoid",infoid);
                startActivity(intent);
                break;
            case R.id.riv_add_friend:
                DialogUIUtils.showToastCenter("添加好友");
                break;
            case R.id.iv_more:
                // Maps the status to a sheet: THROUGH gives report and leave, ADMIN gives
                // dissolve, and REJECT gives report. AUDIT, or any other value, leaves menu at -1,
                // so the tap does nothing.
                int menu=-1;
                switch (type){
                    case "THROUGH":
                        menu=0;
                        break;
                    case "ADMIN":
                        menu=1;
                        break;
                    case "REJECT":
                        menu=2;
                        break;
                }
                switch (menu) {
                    case 0:
                        showMemberDialog();
                        break;
                    case 1:
                        showAdminDialog();
                        break;
                    case 2:
                        showReportDialog();
                        break;
                }
                break;
            case R.id.rl_tiezi:
                break;
            case R.id.rl_guanli:
                intent.setClass(this,CyhManagerActivity.class);
                // The whole parsed detail is passed as a Gson JSON string under "bean".
                intent.putExtra("bean",new Gson().toJson(bean));
                startActivity(intent);
                break;
            case R.id.rl_huodong:
                intent.setClass(this,HdActivity.class);
                intent.putExtra("infoid",infoid);
                intent.putExtra("status",mStatus);
                startActivity(intent);
                break;
            case R.id.rl_wx:
                // An empty or null WeChat image address only shows a toast; otherwise the image
                // opens in ImageShowActivity as a single-item list starting at index 0.
                if (TextUtils.isEmpty(bean.getCarClub().getWeChat()))
                    DialogUIUtils.showToastCenter("暂无微信二维码");
                else{
                    ArrayList<String> imgPaths=new ArrayList<>();
                    imgPaths.add(bean.getCarClub().getWeChat());
                    intent.putStringArrayListExtra("infos", imgPaths);
                    intent.putExtra("index",0);
                    intent.setClass(this, ImageShowActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                break;
            case R.id.btn_jiaru:
                requestData();
                break;
        }
    }

    private void requestData() {
        // Sends the join request with an empty message; on success only the button text changes,
        // and type keeps its old value, so the more menu is unchanged until the next load.
        TIMGroupManager.getInstance().applyJoinGroup(infoid, "", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                DialogUIUtils.showToastCenter("code="+code+"申请加入群失败-"+desc);
            }

            @Override
            public void onSuccess() {
                DialogUIUtils.showToastCenter("已提交申请！");
                btn_jiaru.setText("审核中");
            }
        });
    }

    /**
     * Shared by both items of the member sheet, so it tells them apart only by which: 1 reports
     * the club and 2 leaves the group, matching the order in which showMemberDialog adds them.
     */
    ActionSheetDialog.OnSheetItemClickListener memberSheetListener =new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            switch (which) {
                case 1:
                    reportGroup();
                    break;
                case 2:
                    exitGroup();
                    break;
            }
        }
    };
    /**
     * The report sheet has a single item, so only case 1 is handled.
     */
    ActionSheetDialog.OnSheetItemClickListener reportSheetListener =new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            switch (which) {
                case 1:
                    reportGroup();
                    break;
            }
        }
    };
    ActionSheetDialog.OnSheetItemClickListener adminSheetListener =new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            switch (which) {
                case 1:
                    // Dissolves the group with the club id; the outcome is only shown as a
                    // message, and the screen stays open either way.
                    TIMGroupManager.getInstance().deleteGroup(infoid, new TIMCallBack() {
                        @Override
                        public void onError(int code, String desc) {
                            T.showMsgL(CyhDetailsActivity.this,"解散群失败-code-"+code+"-msg-"+desc);
                        }

                        @Override
                        public void onSuccess() {
                            T.showMsgL(CyhDetailsActivity.this,"解散群组成功！");
                        }
                    });
                    break;
            }
        }
    };
    private void showReportDialog() {
        ActionSheetDialog ad = new ActionSheetDialog(this)
                .addSheetItem("举报", reportSheetListener)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        ad.show();
    }
    private void showMemberDialog() {
        ActionSheetDialog ad = new ActionSheetDialog(this)
                .addSheetItem("举报", memberSheetListener)
                .addSheetItem("退出该群", memberSheetListener)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        ad.show();
    }
    private void showAdminDialog() {
        ActionSheetDialog ad = new ActionSheetDialog(this)
                .addSheetItem("解散群", adminSheetListener)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        ad.show();
    }
    /**
     * Sends the club id as reportId and the stored "userid" preference as informantId, with a
     * fixed reason text.
     */
    private void reportGroup() {//举报
        // type 1 reports a club, as type 2 reports a user
        httpClient.get(Constants.JUBAO + "reason=现在没传理由&type=1&reportId=" + infoid + "&informantId=" + ShareUtils.getInstance(this).getString("userid"),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The success toast appears only when statuses_code in the body is 10001;
                        // other codes and HTTP failures show nothing.
                        if (10001 == GsonUtil.resolveJson(new String(responseBody), "statuses_code")) {
                            DialogUIUtils.showToastCenter("举报成功!");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }
                });
    }

    private void exitGroup() {
        // Both callbacks only show a message; the screen stays open and type is not updated after
        // leaving.
        TIMCallBack cb = new TIMCallBack() {
            //错误码code和错误描述desc，可用于定位请求失败原因
            @Override
            public void onError(int code, String desc) {
                T.showMsgL(CyhDetailsActivity.this,code+"退出车友会失败-"+desc);

            }

            @Override
            public void onSuccess() {
                T.showMsgL(CyhDetailsActivity.this,"退出车友会成功！");

            }
        };
        // Leaves the group whose id is the club id loaded into infoid.
        TIMGroupManager.getInstance().quitGroup(infoid, cb);

    }
}
