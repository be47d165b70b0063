/*
 * Shows device categories as a RecyclerView grid in which each cell binds an entry's name and a
 * thumbnail loaded by Glide. Tapping a cell opens DeviceListActivity with that entry's name as
 * "title" and its id as "categoryId". The constructor keeps a reference to the caller's list, so
 * the caller changes the data by changing that list and notifying the adapter.
 */
package com.telvetec.wisleapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.bean.GetDeviceResult;
import com.telvetec.wisleapp.ui.activity.DeviceListActivity;

import java.util.List;

public class DeviceGridAdapter extends RecyclerView.Adapter<DeviceGridAdapter.MyViewHolder> {

    private List<GetDeviceResult.DataBean> dList;
    private Context context;

    /**
     * Both arguments are stored as given; the context is used for inflating, for Glide and for
     * starting the activity.
     */
    public DeviceGridAdapter(Context context, List<GetDeviceResult.DataBean> dataBeans) {
        this.context = context;
        this.dList = dataBeans;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so the root's layout attributes are not resolved
        // against the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_device_list, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.tvDeviceName.setText(dList.get(position).getName());
        Glide.with(context).load(dList.get(position).getThumb()).into(holder.ivDevice);
        // The click handler keeps the position it was bound with and reads the name and id from
        // dList only when the tap happens.
        holder.llRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击进入二级设备列表界面
                Intent intent = new Intent(context, DeviceListActivity.class);
                intent.putExtra("title", dList.get(position).getName());
                intent.putExtra("categoryId", dList.get(position).getId());
                context.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        // There is no null check here, so the list given to the constructor must not be null.
        return dList.size();
    }

    /**
     * Looks up the row's child views once, when the holder is created, so binding does not call
     * findViewById again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvDeviceName;
        ImageView ivDevice;
        TextView tvStatus;
        ImageView ivStatus;
        LinearLayout llRoot;

        MyViewHolder(View itemView) {
            super(itemView);
            tvDeviceName = itemView.findViewById(R.id.tv_device_name);
            ivDevice = itemView.findViewById(R.id.iv_device);
            tvStatus = itemView.findViewById(R.id.tv_status);
            ivStatus = itemView.findViewById(R.id.iv_status);
            llRoot = itemView.findViewById(R.id.ll_root);
        }

    }
}
