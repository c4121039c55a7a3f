/*
 * Hosts three swipeable tabs: followed users, fans and car-club groups. The first two use the same
 * list fragment class, told apart by a "keyword" argument of "ATTENTION" or "FANS". Three radio
 * buttons and the ViewPager stay in step in both directions. Checking a button moves the pager,
 * and a page change checks that page's button, clears the others and moves the yellow highlight to
 * it.
 */
package com.zenmeza.qcst.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.zenmeza.qcst.R;
import com.zenmeza.qcst.fragment.CheyouHuiListFragment;
import com.zenmeza.qcst.fragment.CheyouListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人界面：关注、粉丝、车友会
 */
public class ContactsActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener {

    public final static String KEY_EXTRA_RIVAL_USER_INFO = "RivalUserInfo";
    public static final String KEY_EXTRA_IS_INVITE_FRIEND = "Is_Invite_Friend";

    private RadioButton followBtn, fansBtn;
    private RadioButton rb_group_tab;
    /**
     * Pages in tab order: follow, fans, groups. Indexes 0 to 2 match the cases in pageListener and
     * onCheckedChanged.
     */
    private List<Fragment> fragments;
    private ViewPager pager;
    public CheyouListFragment followFragment;
    public CheyouHuiListFragment groupsFragment;
    public CheyouListFragment fansFragment;
    private ContactAdapter pagerAdapter;
    private ImageView iv_back;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_contacts);

        followBtn = (RadioButton) findViewById(R.id.contacts_follows_tab);
        fansBtn = (RadioButton) findViewById(R.id.contacts_fans_tab);
        rb_group_tab = (RadioButton) findViewById(R.id.rb_group_tab);
        iv_back = (ImageView) findViewById(R.id.iv_back);

        // Highlights the follow tab to match page 0 before any page selection has fired.
        followBtn.setBackgroundResource(R.drawable.shape_yellow_btn_select);
        fansBtn.setBackgroundResource(0);
        rb_group_tab.setBackgroundResource(0);

        pager = (ViewPager) findViewById(R.id.contacts_pager);
    }

    @Override
    protected void setListener() {
        followBtn.setOnCheckedChangeListener(this);
        fansBtn.setOnCheckedChangeListener(this);
        rb_group_tab.setOnCheckedChangeListener(this);

        pager.addOnPageChangeListener(pageListener);

        iv_back.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        fragments = new ArrayList<Fragment>();
        followFragment = new CheyouListFragment();
        fansFragment = new CheyouListFragment();
        groupsFragment = new CheyouHuiListFragment();

        // Each list fragment gets a "keyword" argument, ATTENTION for follows and FANS for fans,
        // so one class serves both lists.
        Bundle followArgs = new Bundle();
        followArgs.putString("keyword", "ATTENTION");
        followFragment.setArguments(followArgs);

        Bundle fansArgs = new Bundle();
        fansArgs.putString("keyword", "FANS");
        fansFragment.setArguments(fansArgs);

        fragments.add(followFragment);
        fragments.add(fansFragment);
        fragments.add(groupsFragment);

        // Uses the support FragmentManager because the pages are support fragments.
        pagerAdapter = new ContactAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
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

    /**
     * Serves the fragments list by index. FragmentPagerAdapter keeps each created fragment in the
     * manager and calls getItem only for a position it has no fragment for.
     */
    public class ContactAdapter extends FragmentPagerAdapter {

        public ContactAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments == null ? null : fragments.get(position);
        }

    }

    /**
     * Only onPageSelected acts. It syncs the buttons after a swipe or a setCurrentItem change.
     */
    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Each case checks one button, unchecks the other two and moves the yellow background
            // to the checked one. Backgrounds change only here, not in onCheckedChanged.
            switch (position) {
                case 0:
                    // Checking a button calls onCheckedChanged, which asks the pager for the page
                    // it already shows.
                    followBtn.setChecked(true);
                    fansBtn.setChecked(false);
                    rb_group_tab.setChecked(false);
                    followBtn.setBackgroundResource(R.drawable.shape_yellow_btn_select);
                    fansBtn.setBackgroundResource(0);
                    rb_group_tab.setBackgroundResource(0);
                    break;
                case 1:
                    fansBtn.setChecked(true);
                    followBtn.setChecked(false);
                    rb_group_tab.setChecked(false);
                    followBtn.setBackgroundResource(0);
                    rb_group_tab.setBackgroundResource(0);
                    fansBtn.setBackgroundResource(R.drawable.shape_yellow_btn_select);
                    break;
                case 2:
                    rb_group_tab.setChecked(true);
                    followBtn.setChecked(false);
                    fansBtn.setChecked(false);
                    followBtn.setBackgroundResource(0);
                    fansBtn.setBackgroundResource(0);
                    rb_group_tab.setBackgroundResource(R.drawable.shape_yellow_btn_select);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Acts only when a button becomes checked. The unchecked events fired while onPageSelected
     * clears the other buttons are ignored. For example, tapping the fans button sets page 1, and
     * the resulting onPageSelected then moves the highlight.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (buttonView == followBtn) {
                pager.setCurrentItem(0);
            } else if (buttonView == fansBtn) {
                pager.setCurrentItem(1);
            } else if (buttonView == rb_group_tab) {
                pager.setCurrentItem(2);
            }
        }
    }

}
