/*
 * Collects a city and a car type as club-search criteria and opens GroupListActivity with them.
 * The city comes from a SelectCityPopupWindow through itemsOnClick, and the car type comes from
 * SelectBrandActivity through onActivityResult. Each choice is stored in a field and shown in its
 * TextView. The "type" extra "1" makes GroupListActivity run its conditions-query POST with the
 * city and carTypeId.
 */
package com.zenmeza.qcst.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.qcst.R;
import com.zenmeza.qcst.wheel.widget.SelectCityPopupWindow;

public class FindGroupCondition extends BaseActivity {
    private RelativeLayout rl_city, rl_car_type;
    private TextView tv_city, tv_car_type, tv_title;
    private ImageView iv_back;
    private Button btn_find;

    /**
     * Both start empty, so a search with no choices sends empty strings.
     */
    private String carTypeId = "";
    private String mCity = "";
    SelectCityPopupWindow menuWindow;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_find_group_c);

        rl_city = (RelativeLayout) findViewById(R.id.rl_city);
        rl_car_type = (RelativeLayout) findViewById(R.id.rl_car_type);

        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_car_type = (TextView) findViewById(R.id.tv_car_type);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_find = (Button) findViewById(R.id.btn_find);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("按条件查找");
    }

    @Override
    protected void setListener() {
        rl_city.setOnClickListener(this);
        rl_car_type.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        btn_find.setOnClickListener(this);
    }


    /**
     * Nothing is loaded up front; all data comes from the user's picks.
     */
    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_city:
                setLocation();
                break;
            case R.id.rl_car_type:
                intent.setClass(this, SelectBrandActivity.class);
                intent.putExtra("iscyh", 1);
                // Request code 0 is the only one onActivityResult handles.
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_find:
                intent.setClass(this, GroupListActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("city", mCity);
                // GroupListActivity reads this extra into mCarModel and posts it as "carModel".
                intent.putExtra("carTypeId", carTypeId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * 为弹出窗口实现监听类
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // Any click closes the popup; only tv_finish registers the callback that stores the
            // city.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.tv_finish:
                    menuWindow.setOnData(new SelectCityPopupWindow.OnGetData() {
                        @Override
                        public void onSeclectItem(String prov, String city) {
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
     * Each call replaces menuWindow with a new popup anchored to ll_top at the bottom centre, and
     * itemsOnClick always acts on the current one.
     */
    private void setLocation() {
        //实例化SelectCityPopupWindow
        menuWindow = new SelectCityPopupWindow(this, itemsOnClick);
        //显示窗口
        menuWindow.showAtLocation(findViewById(R.id.ll_top), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data is ignored, and the previous choice stays.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case 0:
                switch (resultCode) {
                    case 0:
                        // For request 0 with result code 0, both the label and carTypeId take the
                        // "cartype" extra.
                        tv_car_type.setText(data.getStringExtra("cartype"));
                        carTypeId = data.getStringExtra("cartype");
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
