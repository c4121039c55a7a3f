/*
 * Collects friend-search criteria (sex, age range, city, car type) on one screen and hands them to
 * CheyouListActivity as string extras. Each of the four rows opens its own picker: a list dialog
 * for sex, a two-wheel popup for age, a city popup, and SelectBrandActivity for car type, whose
 * answer comes back through onActivityResult. Each picker writes into the m-prefixed fields or
 * carTypeId and echoes the choice into the matching TextView. Criteria never chosen stay as empty
 * strings and are still sent. screenWidth, read in initData, sizes the age popup, so initData must
 * have run before the age row is tapped.
 */
package com.zenmeza.qcst.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qcloud.ui.ListPickerDialog;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.DialogUIUtils;
import com.zenmeza.qcst.Utils.ScreenSizeUtil;
import com.zenmeza.qcst.wheel.widget.SelectCityPopupWindow;
import com.zenmeza.qcst.wheel.widget.WheelView;
import com.zenmeza.qcst.wheel.widget.adapter.NumericWheelAdapter;

public class FindFriendCondition extends BaseActivity {

    private RelativeLayout rl_sex, rl_age, rl_city, rl_car_type;
    private TextView tv_sex, tv_age, tv_city, tv_car_type, tv_title;
    private ImageView iv_back;
    private Button btn_find;
    private PopupWindow popupWindow;

    /**
     * Full screen width in pixels, read once in initData and used as the age popup's width.
     */
    private int screenWidth;
    private WheelView wl_min_age, wl_max_age;

    /**
     * Criteria sent on search; an empty string means no choice was made. Ages hold the wheel index
     * plus one, e.g. "18".
     */
    private String mMinAge = "", mMaxAge = "", mCity = "";
    /**
     * "1" for 男 and "2" for 女, set by selectSex.
     */
    private String mSex = "";
    private String carTypeId = "";

    /**
     * The newest city popup; setLocation replaces it on every tap, and itemsOnClick dismisses
     * whichever one is current.
     */
    SelectCityPopupWindow menuWindow;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_find_friend_c);

        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        rl_age = (RelativeLayout) findViewById(R.id.rl_age);
        rl_city = (RelativeLayout) findViewById(R.id.rl_city);
        rl_car_type = (RelativeLayout) findViewById(R.id.rl_car_type);

        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_car_type = (TextView) findViewById(R.id.tv_car_type);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_find = (Button) findViewById(R.id.btn_find);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("按条件查找");
    }

    @Override
    protected void setListener() {
        rl_sex.setOnClickListener(this);
        rl_age.setOnClickListener(this);
        rl_city.setOnClickListener(this);
        rl_car_type.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        btn_find.setOnClickListener(this);
    }


    @Override
    protected void initData() {
        screenWidth = ScreenSizeUtil.getScreenWidth(this);
    }

    @Override
    public void onClick(View view) {
        // One Intent is built for every click, but only the car-type and search branches use it.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_sex:
                selectSex();
                break;
            case R.id.rl_age:
                // showAgePop builds a new popup and assigns popupWindow, so it must run before
                // showAtLocation. The screen is dimmed only after the popup shows, and the dismiss
                // listener restores it.
                showAgePop();
                popupWindow.showAtLocation(rl_age, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                makeWindowDark();
                break;
            case R.id.rl_city:
                setLocation();
                break;
            case R.id.rl_car_type:
                intent.setClass(this, SelectBrandActivity.class);
                // The brand picker gets "iscyh" = 1; request code 0 is the only one
                // onActivityResult handles.
                intent.putExtra("iscyh", 1);
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_find:
                intent.setClass(this, CheyouListActivity.class);
                // All five criteria go out even when empty, together with "type" = "1".
                intent.putExtra("sex", mSex);
                intent.putExtra("minage", mMinAge);
                intent.putExtra("maxage", mMaxAge);
                intent.putExtra("city", mCity);
                intent.putExtra("carTypeId", carTypeId);
                intent.putExtra("type", "1");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 显示年龄段选择框
     */
    private void showAgePop() {
        LayoutInflater inflater = (LayoutInflater) FindFriendCondition.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popupWindowView = inflater.inflate(R.layout.pop_date_select, null);
        TextView tv_finish = (TextView) popupWindowView.findViewById(R.id.tv_finish);
        // A new popup is built on every tap, so both wheels start fresh each time; the last
        // argument makes it focusable, and its width is screenWidth.
        popupWindow = new PopupWindow(popupWindowView, screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // With a background drawable and outside touch enabled, a tap outside closes the popup,
        // which fires the dismiss listener and undoes makeWindowDark.
        popupWindow.setOutsideTouchable(true);
        initWheelView(popupWindowView);
        // 添加弹出窗口关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                makeWindowLight();
            }
        });

        tv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A reversed range only shows a toast; neither branch below matches, so the popup
                // stays open and the previous ages are kept.
                if (wl_min_age.getCurrentItem() > wl_max_age.getCurrentItem()) {
                    DialogUIUtils.showToastCenter("年龄段必须从小到大哦");
                }

                if (wl_min_age.getCurrentItem() == wl_max_age.getCurrentItem()) {
                    // Wheel indices start at 0, so index 24 on both wheels shows "25岁" and stores
                    // "25" as both bounds.
                    tv_age.setText((wl_min_age.getCurrentItem() + 1) + "岁");
                    mMinAge = (wl_min_age.getCurrentItem() + 1) + "";
                    mMaxAge = (wl_min_age.getCurrentItem() + 1) + "";
                    popupWindow.dismiss();
                }


                if (wl_min_age.getCurrentItem() < wl_max_age.getCurrentItem()) {
                    // Example: min index 17 and max index 29 give "18-30岁", with mMinAge "18" and
                    // mMaxAge "30".
                    tv_age.setText((wl_min_age.getCurrentItem() + 1) + "-" + (wl_max_age.getCurrentItem() + 1) + "岁");
                    mMinAge = (wl_min_age.getCurrentItem() + 1) + "";
                    mMaxAge = (wl_max_age.getCurrentItem() + 1) + "";
                    popupWindow.dismiss();
                }

            }
        });
    }

    /**
     * wl_min_age holds the minimum age and wl_max_age the maximum. Both list 1 to 99 and do not
     * wrap around.
     */
    private void initWheelView(View view) {
        // The popup layout's wl_year and wl_month wheels are reused as the minimum and maximum age
        // wheels.
        wl_min_age = (WheelView) view.findViewById(R.id.wl_year);
        wl_max_age = (WheelView) view.findViewById(R.id.wl_month);
        // 最小年龄，1到99岁
        NumericWheelAdapter minAgeAdapter = new NumericWheelAdapter(this, 1, 99);
        wl_min_age.setViewAdapter(minAgeAdapter);
        // Text colour and size are applied to each adapter after it is attached to its wheel.
        minAgeAdapter.setTextColor(R.color.black);
        minAgeAdapter.setTextSize(20);
        wl_min_age.setCyclic(false);
        // 最大年龄，1到99岁
        NumericWheelAdapter maxAgeAdapter = new NumericWheelAdapter(this, 1, 99);
        wl_max_age.setViewAdapter(maxAgeAdapter);
        maxAgeAdapter.setTextColor(R.color.black);
        maxAgeAdapter.setTextSize(20);
        wl_max_age.setCyclic(false);
    }


    /**
     * 添加屏幕背景阴影
     */
    private void makeWindowDark() {
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Alpha 0.5 dims the whole activity window behind the popup; makeWindowLight sets it back
        // to 1.
        wl.alpha = 0.5f;
        window.setAttributes(wl);
    }

    /**
     * 取消屏幕背景阴影
     */
    private void makeWindowLight() {
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.alpha = 1f;
        window.setAttributes(wl);
    }


    protected void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }


    /**
     * 为弹出窗口实现监听类
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // Any click closes the popup first; only the tv_finish button goes on to register the
            // callback below.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.tv_finish:
                    menuWindow.setOnData(new SelectCityPopupWindow.OnGetData() {
                        @Override
                        public void onSeclectItem(String prov, String city) {
                            // Only the city is stored; the province argument is ignored.
                            tv_city.setText(city);
                            mCity = city;
                        }
                    });
                    break;
                default:
                    break;
            }
        }

    };


    /**
     * Each call builds a new popup wired to itemsOnClick, so its button clicks come back here, and
     * shows it at the bottom, centred horizontally, anchored to ll_top.
     */
    private void setLocation() {
        //实例化SelectCityPopupWindow
        menuWindow = new SelectCityPopupWindow(this, itemsOnClick);
        //显示窗口
        menuWindow.showAtLocation(findViewById(R.id.ll_top), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    private void selectSex() {
        // The dialog index maps to codes: 0 gives "1" and 1 gives "2"; any other index clears both
        // the label and mSex.
        final String[] sexArr = new String[]{"男", "女"};
        ListPickerDialog listPickerDialog = new ListPickerDialog();
        listPickerDialog.show(sexArr, getSupportFragmentManager(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    tv_sex.setText("男");
                    mSex = "1";
                } else if (which == 1) {
                    tv_sex.setText("女");
                    mSex = "2";
                } else {
                    tv_sex.setText("");
                    mSex = "";
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data is ignored, so the previously chosen car type stays.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case 0:
                switch (resultCode) {
                    // Only request 0 with result code 0 is handled; the label takes the "cartype"
                    // extra and carTypeId takes the "infoid" extra.
                    case 0:
                        tv_car_type.setText(data.getStringExtra("cartype"));
                        carTypeId = data.getStringExtra("infoid");
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }


}
