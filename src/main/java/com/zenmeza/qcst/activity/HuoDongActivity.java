/*
 * Hosts three tabs of activities in a ViewPager, each an OfficialHdFragment told which list to
 * show by its "type" argument: COMPANY, USER or PARTICIPATE. Tapping a tab's text sets the pager's
 * item, and MyOnPageChangeListener then restyles the tabs and records the new index, so taps and
 * swipes end with the same highlight. The create button opens CreateHDActivity with an empty
 * "infoid", whereas HdActivity passes its group id.
 */
package com.zenmeza.qcst.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeza.qcst.R;
import com.zenmeza.qcst.adapter.FragmentAdapter;
import com.zenmeza.qcst.fragment.OfficialHdFragment;

import java.util.ArrayList;

/**
 * 官方活动、自建活动、参与记录
 */
public class HuoDongActivity extends BaseActivity {

    private ImageView iv_back, iv_create_hd;
    private TextView tv_guanfang, tv_zijian, tv_canyu;
    private ViewPager viewpager;
    private ArrayList<Fragment> fragments;
    /**
     * x offsets of tabs 1 and 2, used as start and end points of the indicator's
     * TranslateAnimation; tab 0 sits at offset 0.
     */
    private int position_one, position_two;
    /**
     * Index of the tab last selected; onPageSelected reads it as the starting point before
     * overwriting it.
     */
    private int currIndex = 0;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_huodong);
        tv_guanfang = (TextView) findViewById(R.id.tv_guanfang);
        tv_zijian = (TextView) findViewById(R.id.tv_zijian);
        tv_canyu = (TextView) findViewById(R.id.tv_canyu);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_create_hd = (ImageView) findViewById(R.id.iv_create_hd);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        // The first tab is highlighted here so that the labels match the pager's initial item,
        // currIndex 0.
        toSetText(tv_guanfang, tv_zijian, tv_canyu);
    }

    @Override
    protected void setListener() {
        // These tab indexes must match the order in which initData adds the fragments: 0 company,
        // 1 user, 2 participate.
        tv_guanfang.setOnClickListener(new MyOnClickListener(0));
        tv_zijian.setOnClickListener(new MyOnClickListener(1));
        tv_canyu.setOnClickListener(new MyOnClickListener(2));
        iv_back.setOnClickListener(this);
        iv_create_hd.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        fragments = new ArrayList<Fragment>();

        OfficialHdFragment companyFragment = new OfficialHdFragment();
        OfficialHdFragment userFragment = new OfficialHdFragment();
        OfficialHdFragment participateFragment = new OfficialHdFragment();

        Bundle companyArgs = new Bundle();
        // The "type" argument is the only thing that tells the three fragment instances apart.
        companyArgs.putString("type","COMPANY");
        companyFragment.setArguments(companyArgs);
        Bundle userArgs = new Bundle();
        userArgs.putString("type","USER");
        userFragment.setArguments(userArgs);
        Bundle participateArgs = new Bundle();
        participateArgs.putString("type","PARTICIPATE");
        participateFragment.setArguments(participateArgs);

        fragments.add(companyFragment);
        fragments.add(userFragment);
        fragments.add(participateFragment);
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        // With three pages, an offscreen limit of 3 covers every other page, so none of the
        // fragments is torn down when the user switches tabs.
        viewpager.setOffscreenPageLimit(3);
        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(currIndex); // 设置当前页面
        viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_create_hd:
                Intent intent = new Intent(this, CreateHDActivity.class);
                intent.putExtra("infoid","");
                startActivity(intent);
                break;
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int page_index) {
            Animation animation = null;

            // Each case picks the move from the previous tab's offset to the new one; going from
            // tab 2 to tab 1, for example, slides from position_two to position_one. The selected
            // tab is passed first to toSetText.
            switch (page_index) {
                case 0:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, 0, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_two, 0, 0, 0);
                    }
                    toSetText(tv_guanfang, tv_zijian, tv_canyu);
                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(0, position_one, 0, 0);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_two, position_one, 0, 0);
                    }
                    toSetText(tv_zijian, tv_guanfang, tv_canyu);
                    break;
                case 2:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(0, position_two, 0, 0);
                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, position_two, 0, 0);
                    }
                    toSetText(tv_canyu, tv_guanfang, tv_zijian);
                    break;
            }
            // Updated before the animation is configured, so the next selection starts from this
            // tab.
            currIndex = page_index;
            // Fill-after keeps the indicator at its end offset after the 300 ms move instead of
            // letting it snap back.
            animation.setFillAfter(true);
            animation.setDuration(300);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    public class MyOnClickListener implements View.OnClickListener {
        /**
         * Page index passed to setCurrentItem on click; the page change listener then does the
         * restyling.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        public void onClick(View v) {
            viewpager.setCurrentItem(index);
        }
    }

    /**
     * Gives tv1 the underline drawable and the dark text colour and resets tv2 and tv3 to grey
     * text with no background, so exactly one tab looks selected.
     */
    private void toSetText(TextView tv1, TextView tv2, TextView tv3) {
        tv1.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.bottom_black_line));
        tv1.setTextColor(getResources().getColor(R.color.text_black_light));
        tv2.setTextColor(0xff808080);
        tv3.setTextColor(0xff808080);
        tv2.setBackgroundDrawable(null);
        tv3.setBackgroundDrawable(null);
    }
}
