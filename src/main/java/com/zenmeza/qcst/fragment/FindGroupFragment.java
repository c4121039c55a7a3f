/*
 * Starts group searches: a search box and two tappable rows each open another screen, and this
 * fragment loads no data itself. Pressing the keyboard's search action opens GroupListActivity
 * with type "3" and the trimmed keyword. The nearby row opens it with type "2", and the condition
 * row opens FindGroupCondition without extras.
 */
package com.zenmeza.qcst.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.DialogUIUtils;
import com.zenmeza.qcst.activity.FindGroupCondition;
import com.zenmeza.qcst.activity.GroupListActivity;

public class FindGroupFragment extends BaseFragment implements View.OnClickListener {

    private EditText et_search;
    private RelativeLayout rl_tj_search;
    private RelativeLayout rl_near_group;
    private String keyword;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        et_search = (EditText) view.findViewById(R.id.et_search);

        rl_tj_search = (RelativeLayout) view.findViewById(R.id.rl_tj_search);
        rl_near_group = (RelativeLayout) view.findViewById(R.id.rl_near_group);

        rl_tj_search.setOnClickListener(this);
        rl_near_group.setOnClickListener(this);

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the IME search action triggers a search; returning false leaves the event
                // unconsumed, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                return false;
            }
        });
    }

    private void search() {
        // Trimmed, so input made only of spaces counts as empty and shows the centred toast
        // instead of searching.
        keyword = et_search.getText().toString().trim();

        if (TextUtils.isEmpty(keyword)) {
            DialogUIUtils.showToastCenter("搜索内容不能为空!");
        } else {
            Intent intent = new Intent();
            intent.putExtra("type", "3");
            intent.putExtra("keyword", keyword);
            intent.setClass(getActivity(), GroupListActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_find_group;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // One intent serves both branches; a click on any other id starts nothing.
        switch (v.getId()) {
            case R.id.rl_tj_search:
                intent.setClass(getActivity(), FindGroupCondition.class);
                startActivity(intent);
                break;
            case R.id.rl_near_group:
                intent.putExtra("type", "2");
                intent.setClass(getActivity(), GroupListActivity.class);
                startActivity(intent);
                break;
        }
    }


}
