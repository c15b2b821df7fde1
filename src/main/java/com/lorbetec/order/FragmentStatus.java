/*
 * Hosts an order-status panel: onCreateView inflates the layout, keeps its LinearLayout and the
 * activity as context, and the panel's contents are supplied from outside. statuslist is only
 * assigned in onCreateView, so Getshowview and setData must be called after the view exists.
 */
package com.lorbetec.order;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import bean.EvaluateBean;

import com.dalrolin.sj.R;

import java.util.ArrayList;

public class FragmentStatus extends Fragment {

    View view;
    private ListView listView3;
    private LayoutInflater inflater;
    private ArrayList<EvaluateBean> evaluateBeans;
    private LinearLayout statuslist;
    private Context context;

    private Handler h;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frament_order_statlist, null);
        statuslist=(LinearLayout) view.findViewById(R.id.statuslist);
        this.inflater = inflater;
        context = getActivity();
        return view;
    }
    /**
     * Gives callers the container directly, so they can add views without going through setData.
     */
    public LinearLayout Getshowview(){

        return statuslist;
    }
    /**
     * Leaves tempView as the container's only child, so repeated calls replace the shown view and
     * never stack views.
     */
    public void  setData(View tempView){
        statuslist.removeAllViews();
        statuslist.addView(tempView);

    }
    private  void showdata(){
        inflater.inflate(R.layout.item_order_state, null);

    }
    private void initData() {
        context = getActivity();
        /**
         * 评价数据列表
         */
        evaluateBeans = new ArrayList<EvaluateBean>();

    }
}
