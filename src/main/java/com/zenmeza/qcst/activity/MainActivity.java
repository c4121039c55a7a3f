/*
 * Runs the home screen as four tabs over one content container. initView collects the four tab
 * labels in a fixed order, and setListener sends their clicks to onClick. initData picks up any
 * fragments the manager already holds under the tags "tab0" to "tab3", then selects tab 0. select
 * is the only place where tabs change: it creates the chosen fragment if needed, hides every other
 * existing one, restyles all labels and commits everything as one transaction. A label's index in
 * tabs must match the index that newTab and the tag suffix use.
 */
package com.zenmeza.qcst.activity;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.zenmeza.qcst.R;
import com.zenmeza.qcst.fragment.FindGroupFragment;
import com.zenmeza.qcst.fragment.TabCarFragment;
import com.zenmeza.qcst.fragment.TabMineFragment;
import com.zenmeza.qcst.fragment.TabSquareFragment;

/**
 * Home screen: four tabs whose fragments are created once and then only hidden or shown.
 */
public class MainActivity extends BaseActivity {
    private TextView[] tabs;
    /**
     * Indexed like tabs. A null slot means that tab has not been shown yet in this instance.
     */
    private Fragment[] fragments = new Fragment[4];

    @Override
    protected void initView() {
        setContentView(R.layout.activity_main);
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_tab_square), (TextView) findViewById(R.id.tv_tab_car),
                (TextView) findViewById(R.id.tv_tab_find), (TextView) findViewById(R.id.tv_tab_mine)};
    }

    @Override
    protected void setListener() {
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        // After a recreation the fragment manager has already restored the tabs; reuse them.
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
        }
        select(0);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            // The clicked view is matched by identity against the label array, so the position
            // found is the tab index.
            if (tabs[i] == v) {
                select(i);
            }
        }
    }

    private void select(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            boolean on = i == index;
            // On the first visit the fragment is built and added with the tag "tab" plus its
            // index, which is the tag initData looks up after a recreation.
            if (on && fragments[i] == null) {
                fragments[i] = newTab(i);
                ft.add(R.id.fl_content, fragments[i], "tab" + i);
            } else if (fragments[i] != null) {
                if (on) {
                    ft.show(fragments[i]);
                } else {
                    ft.hide(fragments[i]);
                }
            }
            tabs[i].setTextColor(on ? 0xFF333333 : 0xFF808080);
            tabs[i].setTypeface(null, on ? Typeface.BOLD : Typeface.NORMAL);
        }
        ft.commit();
    }

    private Fragment newTab(int index) {
        switch (index) {
            case 0:
                return new TabSquareFragment();
            case 1:
                return new TabCarFragment();
            case 2:
                return new FindGroupFragment();
            default:
                return new TabMineFragment();
        }
    }
}
