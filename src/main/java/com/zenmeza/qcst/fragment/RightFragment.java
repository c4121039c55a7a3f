/*
 * Shows a grouped, expandable list loaded for the infoid supplied by the hosting
 * SelectBrandActivity; each group's children come from its series list. onCreateView reads the
 * "iscyh" argument, and onViewCreated requests data when infoid is non-empty. setData then builds
 * the adapter, wires the click listeners and expands every group. A tapped child with iscyh 1 is
 * handed to the host through FragmentInteraction.process; with any other value BrandActivity is
 * opened with the child's name as keyword. onAttach rejects any host that does not implement
 * FragmentInteraction.
 */
package com.zenmeza.qcst.fragment;

import com.zenmeza.qcst.Utils.Constants;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.activity.BrandActivity;
import com.zenmeza.qcst.activity.SelectBrandActivity;
import com.zenmeza.qcst.adapter.CarBean;
import com.zenmeza.qcst.adapter.MyExpandableListViewAdapter;
import com.zenmeza.qcst.http.MyHttpClient;

import cz.msebera.android.httpclient.Header;

public class RightFragment extends Fragment{
    private ExpandableListView expandableListView;
    private MyExpandableListViewAdapter adapter;
    private String infoid;
    protected AsyncHttpClient httpClient;
    /**
     * 1 selects handing the tapped child to the host; any other value, including the 0 used
     * without arguments, opens BrandActivity.
     */
    private int iscyh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=View.inflate(getActivity(),R.layout.fragment_expandablelistview,null);
        Bundle bd=getArguments();
        if(bd!=null){
            // getInt returns 0 when the key is absent, so a bundle without "iscyh" behaves like no
            // bundle.
            iscyh=bd.getInt("iscyh");
        }else {
            iscyh=0;
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a SelectBrandActivity or this cast throws; onAttach checks only that it
        // implements FragmentInteraction.
        infoid=((SelectBrandActivity)getActivity()).getInfoid();


        expandableListView=(ExpandableListView)view.findViewById(R.id.expendlist);

        // A null indicator removes the expand/collapse arrow from group headers.
        expandableListView.setGroupIndicator(null);
        // With an empty or null infoid no request is made and the list gets no adapter.
        if(!TextUtils.isEmpty(infoid)){
            requestData();
        }
    }


    private void requestData() {
        // The shared client is obtained just before the request is sent.
        httpClient=MyHttpClient.getHttpClient();
        httpClient.get(Constants.BASE_URL + "choose/getnewcar/"+infoid, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response=new String(responseBody);
                setData(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure only a toast is shown; the list stays without an adapter.
                Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void setData(String response) {
        // Final so the child-click listener can read the same parsed data later.
        final CarBean bean= GsonUtil.GsonToBean(response, CarBean.class);
        adapter=new MyExpandableListViewAdapter(getActivity(),bean);
        expandableListView.setAdapter(adapter);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if(iscyh==1){
                    // process receives the child's name, the child's infoid and its group's title,
                    // in that order.
                    listterner.process(bean.getInfo().get(groupPosition).getSerieslist().get(childPosition).getName(),
                            bean.getInfo().get(groupPosition).getSerieslist().get(childPosition).getInfoid(),bean.getInfo().get(groupPosition).getTitle());
                }else {
                    String keyword=bean.getInfo().get(groupPosition).getSerieslist().get(childPosition).getName();
                    Intent intent=new Intent(getActivity(),BrandActivity.class);
                    intent.putExtra("keyword",keyword);
                    startActivity(intent);
                }

                // Returning false leaves the click unconsumed.
                return false;
            }
        });
        // groups stay expanded: clicking a group header does nothing
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // Expanding every group after the adapter is set, together with the consumed group clicks,
        // keeps all children visible.
        for (int i = 0; i < bean.getInfo().size(); i++) {
            expandableListView.expandGroup(i);
        }

    }
    /**
     * Assigned in onAttach and cleared in onDetach, so it is null whenever the fragment is
     * detached.
     */
    private FragmentInteraction listterner;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time rather than on the first child click that needs process.
        if(!(activity instanceof FragmentInteraction)){
            throw new IllegalArgumentException("activity must implements FragmentInteraction");
        }
        listterner = (FragmentInteraction) activity;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        listterner=null;
    }

    public interface FragmentInteraction {
        void process(String name,String infoid,String title);
    }


}
