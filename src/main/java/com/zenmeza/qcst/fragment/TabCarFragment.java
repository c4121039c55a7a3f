/*
 * Shows the car-club home tab: a list of clubs under an inflated header that holds shortcut links
 * and a horizontal strip of users, both filled from one GET request. initView must run first,
 * because it attaches the header to the list before any adapter exists and makes this fragment the
 * click handler for every shortcut. initData then requests the home data for the fixed user id and
 * location, and setData fills the user strip and the club list from the response. Shortcut clicks
 * open other screens; row clicks open the chosen club's details, using the list kept from the last
 * successful response.
 */
package com.zenmeza.qcst.fragment;

import com.zenmeza.qcst.Utils.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.activity.AreaActivity;
import com.zenmeza.qcst.activity.CheyouDrActivity;
import com.zenmeza.qcst.activity.CreateCheyouHui;
import com.zenmeza.qcst.activity.CyhDetailsActivity;
import com.zenmeza.qcst.activity.GroupListActivity;
import com.zenmeza.qcst.activity.HuoDongActivity;
import com.zenmeza.qcst.activity.RankActivity;
import com.zenmeza.qcst.activity.SelectBrandActivity;
import com.zenmeza.qcst.adapter.CarAdapter;
import com.zenmeza.qcst.adapter.LiveHorizontalScrollViewAdapter;
import com.zenmeza.qcst.bean.CarBean;
import com.zenmeza.qcst.view.LiveMyHorizontalScrollView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

public class TabCarFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {


    private View headerView;
    private TextView tv_hd;
    private TextView tv_phb;
    private TextView tv_pp;
    private TextView tv_qy;
    private ListView listView;
    /**
     * Sent as the userId query parameter; nothing in this class ever changes it.
     */
    private String userid = "1";
    /**
     * Concatenated into the request URL as the city parameter without any encoding.
     */
    private String location = "北京";
    private CarAdapter carAdapter;
    /**
     * Holds the clubs from the latest successful response; row clicks index into it, so it must be
     * the same list the adapter was given.
     */
    private List<CarBean.CarClub> list;
    private LiveHorizontalScrollViewAdapter mAdapter;
    LiveMyHorizontalScrollView mHorizontalScrollView;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        listView = view.findViewById(R.id.listView);
        iv_create_cyh = view.findViewById(R.id.iv_create_cyh);
        // Inflated with a null parent so it can go to addHeaderView; because of this header, list
        // positions are one higher than data indexes.
        headerView = View.inflate(getActivity(), R.layout.header_tab_car, null);
        mHorizontalScrollView = (LiveMyHorizontalScrollView) headerView.findViewById(R.id.id_horizontalScrollView);
        // The header is added here, before setData ever calls setAdapter, which older Android
        // versions require for ListView headers.
        listView.addHeaderView(headerView);
        tv_hd = headerView.findViewById(R.id.tv_hd);
        tv_phb = headerView.findViewById(R.id.tv_phb);
        tv_pp = headerView.findViewById(R.id.tv_pp);
        tv_qy = headerView.findViewById(R.id.tv_qy);
        tv_cydr_more = headerView.findViewById(R.id.tv_cydr_more);
        tv_tjrh_more = headerView.findViewById(R.id.tv_tjrh_more);
        tv_hd.setOnClickListener(this);
        tv_phb.setOnClickListener(this);
        tv_pp.setOnClickListener(this);
        tv_qy.setOnClickListener(this);
        tv_cydr_more.setOnClickListener(this);
        tv_tjrh_more.setOnClickListener(this);
        iv_create_cyh.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        // The dialog is hidden in onFinish, which runs after success and after failure alike.
        showLoadingDialog(true);
        String url = Constants.BASE_URL + "carclub/getCarclubHome?userId=" + userid + "&city=" + location;
        httpClient.get(url, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The byte array is decoded with the platform default charset.
                String response = new String(responseBody);
                CarBean bean = GsonUtil.GsonToBean(response, CarBean.class);
                setData(bean);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure only the error text is shown; the strip and list keep their previous
                // contents.
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingDialog(true);

            }
        });
    }

    private void setData(CarBean bean) {
        // Only the status code "10001" counts as success; any other response leaves both the strip
        // and the list unchanged.
        if (bean.getStatuses_code().equals("10001")) {
            initZbkList(bean.getUserList());
            list = bean.getGroupList();
            // The adapter is created once, on the first success; later responses swap in the new
            // list and notify, so the ListView keeps the same adapter and its header.
            if (carAdapter == null) {
                carAdapter = new CarAdapter(getActivity(), list);
                listView.setAdapter(carAdapter);
            } else {
                carAdapter.setResult(list);
                carAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds a new strip adapter on every call and passes the item count separately, using 0 when
     * the server sent no user list, so initDatas never needs to size a null list.
     */
    protected void initZbkList(List<CarBean.UserCar> list) {
        mAdapter = new LiveHorizontalScrollViewAdapter(getActivity(), list);
        mHorizontalScrollView.initDatas(mAdapter, list == null ? 0 : list.size());

    }

    @Override
    protected int getLayoutId() {
        return R.layout.tab_car;
    }

    private ImageView iv_create_cyh;
    private TextView tv_cydr_more;
    private TextView tv_tjrh_more;

    @Override
    public void onClick(View v) {
        // One Intent serves every branch, and only its target class and extras differ; ids not
        // listed start nothing.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_hd:
                intent.setClass(getActivity(), HuoDongActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_phb:
                intent.setClass(getActivity(), RankActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_pp:
                intent.setClass(getActivity(), SelectBrandActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_qy:
                intent.setClass(getActivity(), AreaActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_cydr_more:
                intent.setClass(getActivity(), CheyouDrActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_tjrh_more:
                intent.setClass(getActivity(), GroupListActivity.class);
                // The type is passed as the string "4", not an int, so the receiver must read it
                // with getStringExtra.
                intent.putExtra("type", "4");
                startActivity(intent);
                break;
            case R.id.iv_create_cyh:
                intent.setClass(getActivity(), CreateCheyouHui.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position 0 is the header view
        if (list == null || list.size() == 0 || position < 1)
            return;
        Intent intent = new Intent();
        // Example: tapping the first club row arrives as position 1 and reads list index 0.
        intent.putExtra("infoid", list.get(position-1).getId());
        intent.setClass(getActivity(), CyhDetailsActivity.class);
        startActivity(intent);
    }
}
