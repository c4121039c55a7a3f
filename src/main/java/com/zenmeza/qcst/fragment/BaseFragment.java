/*
 * Base for fragments. onCreateView inflates getLayoutId(), takes the HTTP client and sets the auth
 * header from the value stored under "token". It then calls initView and then initData, so
 * subclasses can use httpClient and their views inside initData. It also owns one lazily created
 * loading dialog that is reused across shows.
 */
package com.zenmeza.qcst.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.loopj.android.http.AsyncHttpClient;
import com.zenmeza.qcst.Utils.DialogUtil;
import com.zenmeza.qcst.Utils.ShareUtils;
import com.zenmeza.qcst.http.MyHttpClient;

/**
 * 所有Fragment的公共父类
 */
public abstract class BaseFragment extends Fragment {
    private Dialog mProgressDialog;
    protected AsyncHttpClient httpClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        httpClient = MyHttpClient.getHttpClient();
        // Set on every view creation, so the header always carries the currently stored token; a
        // client shared with other components sends it on their requests too.
        httpClient.addHeader("X-Access-Auth-Token", ShareUtils.getInstance(getActivity()).getString("token"));
        // initView runs before initData, so data loading can bind into views that already exist.
        initView(view, savedInstanceState);
        initData();
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View root, Bundle savedInstanceState);

    protected abstract void initData();

    protected void showLoadingDialog(boolean cancelable) {
        if (getActivity() == null) {
            return;
        }
        // Created once per fragment with the cancelable flag of the first call; later calls with a
        // different flag reuse the same dialog.
        if (null == mProgressDialog) {
            mProgressDialog = DialogUtil.createProgressDiaolg(getActivity(), "加载中...", cancelable);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Dismisses only when the fragment is attached and the dialog is showing, so calling this
     * twice, or before any show, does nothing.
     */
    protected void hideLoadingDialog(boolean cancelable) {
        if (getActivity() != null && mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
