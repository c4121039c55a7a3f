/*
 * Builds a two-wheel province and city picker in a popup, filled from the city table in the app's
 * assets. The constructor loads the table into parallel arrays, where cities[i] holds the cities
 * of provinces[i], then refills the city wheel from the chosen province each time the province
 * wheel changes. Tapping the finish view runs the caller's click listener first and then, if one
 * is set, hands the chosen province and city names to OnGetData. Callers show and close the popup
 * through the two wrapper methods.
 */
package com.zenmeza.qcst.wheel.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.FileUtil;
import com.zenmeza.qcst.wheel.widget.adapter.AbstractWheelTextAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 省市选择弹窗（包装一个 PopupWindow）。数据来自 assets/city.json：{"省":["市",...],...}。
 * 点“完成”时先回调 itemsOnClick，再把选中的省、市交给 OnGetData。
 */
public class SelectCityPopupWindow {

    public interface OnGetData {
        void onSeclectItem(String province, String city);
    }

    private final Activity context;
    private final PopupWindow popupWindow;
    private final WheelView wvProvince, wvCity;
    private String[] provinces;
    private String[][] cities;
    private OnGetData onGetData;

    public SelectCityPopupWindow(Activity context, final View.OnClickListener itemsOnClick) {
        this.context = context;
        // Must run before the adapters below are built, since they read provinces and cities[0].
        loadCities();
        View view = LayoutInflater.from(context).inflate(R.layout.pop_select_city, null);
        wvProvince = (WheelView) view.findViewById(R.id.wv_province);
        wvCity = (WheelView) view.findViewById(R.id.wv_city);
        wvProvince.setViewAdapter(textAdapter(provinces));
        wvCity.setViewAdapter(textAdapter(cities[0]));
        wvProvince.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // setViewAdapter clamps the city index to the new list's length, and
                // setCurrentItem(0) then always moves it to the new province's first city.
                wvCity.setViewAdapter(textAdapter(cities[newValue]));
                wvCity.setCurrentItem(0);
            }
        });
        view.findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both names use the same province position, so the city always comes from that
                // province's own list.
                int provinceIndex = wvProvince.getCurrentItem();
                itemsOnClick.onClick(v);
                if (onGetData != null) {
                    onGetData.onSeclectItem(provinces[provinceIndex], cities[provinceIndex][wvCity.getCurrentItem()]);
                }
            }
        });
        // The last argument makes the popup focusable; together with the transparent background
        // and outside-touchable set below, this is the usual PopupWindow setup for closing on a
        // tap outside it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * Walks the object's keys in iteration order, so provinces[i] is the i-th key; e.g.
     * {"A":["a1","a2"],"B":["b1"]} gives provinces {A,B} and cities {{a1,a2},{b1}}. Any read or
     * parse failure becomes an IllegalStateException, so the constructor never finishes without
     * data.
     */
    private void loadCities() {
        try {
            JSONObject json = new JSONObject(FileUtil.streamToString(context.getAssets().open("city.json")));
            provinces = new String[json.length()];
            cities = new String[json.length()][];
            Iterator<String> keys = json.keys();
            // i counts the keys read so far, which keeps it within the arrays sized by
            // json.length().
            for (int i = 0; keys.hasNext(); i++) {
                provinces[i] = keys.next();
                JSONArray arr = json.getJSONArray(provinces[i]);
                cities[i] = new String[arr.length()];
                for (int j = 0; j < arr.length(); j++) {
                    cities[i][j] = arr.getString(j);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("city.json", e);
        }
    }

    /**
     * Each call makes a new adapter over the given array, and both the count and the text are read
     * straight from it.
     */
    private AbstractWheelTextAdapter textAdapter(final String[] items) {
        return new AbstractWheelTextAdapter(context) {
            @Override
            public int getItemsCount() {
                return items.length;
            }

            @Override
            public String getItem(int index) {
                return items[index];
            }
        };
    }

    /**
     * Optional; without it, finish only runs itemsOnClick.
     */
    public void setOnData(OnGetData onGetData) {
        this.onGetData = onGetData;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
