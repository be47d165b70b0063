/*
 * RecyclerView adapter that inflates one item_purge_list row for each DeviceBean.DataBean in the
 * list it is given. The item count comes straight from that list. Each holder looks up a
 * department title view and a device list container once, so binding code can reuse them.
 */
package com.telvetec.wisleapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.bean.DeviceBean;

import java.util.List;

/**
 * 净化机状态列表适配器
 */

public class PurgeSysAdapter extends RecyclerView.Adapter<PurgeSysAdapter.MyViewHolder> {

    private Context context;
    private List<DeviceBean.DataBean> pList;

    public PurgeSysAdapter(Context context, List<DeviceBean.DataBean> pList) {
        this.context = context;
        // Only the reference is stored, so changes the caller makes to the list change the count
        // without a copy.
        this.pList = pList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout_ attributes on the XML root are not applied when
        // inflating.
        View view= LayoutInflater.from(context).inflate(R.layout.item_purge_list,null,false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // The list must not be null, or this call throws.
        return pList.size();
    }

    /**
     * Because this class is not static, every holder keeps a reference to the adapter.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        TextView tvDepName;
        LinearLayout llDevList;

        public MyViewHolder(View view) {
            super(view);
            tvDepName = view.findViewById(R.id.tv_dep_title);
            llDevList = view.findViewById(R.id.ll_deviceList);

        }
    }
}
