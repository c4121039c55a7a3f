/*
 * Shows a search box above three swipeable result tabs, each a fragment given the current keyword.
 * On start the fragments are built once with an empty keyword, and searching from the keyboard
 * rebuilds all three with the new keyword. Clicking a tab label switches pages, and each page
 * change restyles the labels so the selected one is highlighted. currIndex records the selected
 * page, so a rebuild reopens the same tab.
 */
package com.zenmeza.qcst.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.DialogUIUtils;
import com.zenmeza.qcst.adapter.FragmentAdapter;
import com.zenmeza.qcst.fragment.CheyouFragment;
import com.zenmeza.qcst.fragment.CheyouHuiFragment;
import com.zenmeza.qcst.fragment.PostFragment;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {
    private ViewPager viewpager;
    private TextView tv_cancel, tv_cyh, tv_cheyou, tv_tiezi;
    private ArrayList<Fragment> fragments;
    private int position_one;
    private int position_two;
    /**
     * Index of the selected page, in the same order in which initFragment adds PostFragment,
     * CheyouFragment and CheyouHuiFragment.
     */
    private int currIndex = 0;
    private EditText et_keyword;

    /**
     * Starts empty so initData can build the tabs before any search; search updates it only when
     * the trimmed input is non-empty.
     */
    private String keyword = "";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cheyou = (TextView) findViewById(R.id.tv_cheyou);
        tv_tiezi = (TextView) findViewById(R.id.tv_tiezi);
        tv_cyh = (TextView) findViewById(R.id.tv_cyh);
        et_keyword = (EditText) findViewById(R.id.et_key);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        // Page 0 starts selected, so its label is styled as active before any page-change event
        // fires.
        tv_tiezi.setTextColor(getResources().getColor(R.color.text_black_light));
        toSetText(tv_tiezi, tv_cheyou, tv_cyh);

        et_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action triggers a rebuild. Returning false leaves the event
                // unconsumed, so the input method still runs its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();

                }
                return false;
            }
        });
    }

    @Override
    protected void setListener() {
        tv_cancel.setOnClickListener(this);

        // These indices must match the fragment positions set up in initFragment: 0, 1 and 2.
        tv_tiezi.setOnClickListener(new MyOnClickListener(0));
        tv_cheyou.setOnClickListener(new MyOnClickListener(1));
        tv_cyh.setOnClickListener(new MyOnClickListener(2));
    }

    private void search() {
        keyword = et_keyword.getText().toString().trim();

        // An empty query shows a toast and keeps the current fragments instead of rebuilding them.
        if (TextUtils.isEmpty(keyword)) {
            DialogUIUtils.showToastCenter("搜索内容不能为空!");
        } else {
            initFragment(keyword);
        }
    }

    @Override
    protected void initData() {
        initFragment(keyword);
    }

    /**
     * Each call replaces the adapter with three fresh fragments sharing one Bundle that holds the
     * keyword. It then reselects currIndex, so the user stays on the same tab after a new search.
     */
    private void initFragment(String keyword) {
        if (fragments != null)
            fragments.clear();
        fragments = new ArrayList<Fragment>();

        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);

        PostFragment postFragment = new PostFragment();
        CheyouFragment cheyouFragment = new CheyouFragment();
        CheyouHuiFragment cheyouHuiFragment = new CheyouHuiFragment();

        postFragment.setArguments(bundle);
        cheyouFragment.setArguments(bundle);
        cheyouHuiFragment.setArguments(bundle);

        fragments.add(postFragment);
        fragments.add(cheyouFragment);
        fragments.add(cheyouHuiFragment);

        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(),
                fragments);
        // A limit of 3 with three pages keeps every fragment alive while swiping, so none is
        // recreated when revisited.
        viewpager.setOffscreenPageLimit(3);
        viewpager.setAdapter(adapter);
        viewpager.setCurrentItem(currIndex);
        // A listener is attached on every rebuild; setOnPageChangeListener holds a single
        // listener, so the previous one is replaced rather than stacked.
        viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 导航栏点击事件
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            viewpager.setCurrentItem(index);
        }
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            TranslateAnimation ta = null;
            switch (position) {
                case 0:
                    if (currIndex == 1) {
                        ta = new TranslateAnimation(position_one, 0, 0, 0);
                    } else if (currIndex == 2) {
                        ta = new TranslateAnimation(position_two, 0, 0, 0);
                    }
                    toSetText(tv_tiezi, tv_cheyou, tv_cyh);

                    break;
                case 1:
                    if (currIndex == 0) {
                        ta = new TranslateAnimation(0, position_one, 0, 0);
                    } else if (currIndex == 2) {
                        ta = new TranslateAnimation(position_two, position_one, 0, 0);
                    }
                    toSetText(tv_cheyou, tv_tiezi, tv_cyh);

                    break;
                case 2:
                    if (currIndex == 0) {
                        ta = new TranslateAnimation(0, position_two, 0, 0);
                    } else if (currIndex == 1) {
                        ta = new TranslateAnimation(position_one, position_two, 0, 0);
                    }
                    toSetText(tv_cyh, tv_tiezi, tv_cheyou);

                    break;
            }
            currIndex = position;
        }
    }

    /**
     * Makes tv1 the active tab, with an underline drawable and darker text, and resets the other
     * two to grey text with no background. The argument order alone decides which label is active.
     */
    private void toSetText(TextView tv1, TextView tv2, TextView tv3) {

        tv1.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_black_line));
        tv1.setTextColor(getResources().getColor(R.color.text_black_light));
        tv2.setTextColor(0xFF808080);
        tv3.setTextColor(0xFF808080);
        tv2.setBackgroundDrawable(null);
        tv3.setBackgroundDrawable(null);
    }
}
