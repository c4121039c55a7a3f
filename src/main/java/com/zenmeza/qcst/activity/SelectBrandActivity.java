/*
 * Lists car brands read from the bundled brands.json asset. Tapping a brand records its infoid and
 * loads a fresh RightFragment into the right pane, passing the "iscyh" value from the starting
 * intent as an argument. getInfoid exposes the last tapped brand's infoid. process, the
 * RightFragment.FragmentInteraction callback, packs a series name, its infoid and a title into the
 * result intent and finishes the screen.
 */
package com.zenmeza.qcst.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.DialogUIUtils;
import com.zenmeza.qcst.Utils.FileUtil;
import com.zenmeza.qcst.bean.CarTypeModel;
import com.zenmeza.qcst.fragment.RightFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Brand list (assets/brands.json) with the chosen brand's series in a RightFragment beside it.
 * With "iscyh" 1 a tapped series is returned to the caller.
 */
public class SelectBrandActivity extends BaseActivity implements RightFragment.FragmentInteraction, AdapterView.OnItemClickListener {
    private ListView lv_brand;
    private List<CarTypeModel> brands = new ArrayList<>();
    /**
     * Stays empty until the first brand tap.
     */
    private String infoid = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_select_brand);
        lv_brand = (ListView) findViewById(R.id.lv_brand);
        ((TextView) findViewById(R.id.tv_title)).setText("选择品牌");
    }

    @Override
    protected void setListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        lv_brand.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        try {
            // On a read or parse failure the assignment never happens, so brands keeps its initial
            // empty list and the list view stays empty after the toast.
            brands = new Gson().fromJson(FileUtil.streamToString(getAssets().open("brands.json")),
                    new TypeToken<List<CarTypeModel>>() {}.getType());
        } catch (Exception e) {
            DialogUIUtils.showToastCenter("品牌加载失败");
        }
        List<String> names = new ArrayList<>();
        for (CarTypeModel brand : brands) {
            names.add(brand.getName());
        }
        // Names are added in brand order, so a list position indexes brands directly in
        // onItemClick.
        lv_brand.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // infoid is stored before the fragment is created, so getInfoid already returns the new
        // brand once the fragment exists.
        infoid = brands.get(position).getInfoid();
        RightFragment fragment = new RightFragment();
        Bundle args = new Bundle();
        args.putInt("iscyh", getIntent().getIntExtra("iscyh", 0));
        fragment.setArguments(args);
        // replace removes the previous brand's fragment, so only one series pane exists at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_right, fragment).commit();
    }

    public String getInfoid() {
        return infoid;
    }

    @Override
    public void process(String name, String infoid, String title) {
        Intent data = new Intent();
        // cartype carries the series name, infoid its id, and carBrand the title argument.
        data.putExtra("cartype", name);
        data.putExtra("infoid", infoid);
        data.putExtra("carBrand", title);
        // Callers accept the result only with code 0.
        setResult(0, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
