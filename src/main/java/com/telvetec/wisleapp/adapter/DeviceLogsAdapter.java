/*
 * Binds one day's log entries to rows of item_device_log. Each row shows the time of day cut from
 * created_at, and the value followed by its parameter's unit. The adapter reads the caller's list
 * directly, so changes to that list show up on the next bind.
 */
package com.telvetec.wisleapp.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.bean.DeviceLogbean;

import java.util.List;

/**
 * One row per log entry of a day: the time of day and the value with its unit.
 */
public class DeviceLogsAdapter extends RecyclerView.Adapter<DeviceLogsAdapter.MyViewHolder> {

    private Activity context;
    private List<DeviceLogbean.DataBean> lList;

    public DeviceLogsAdapter(Activity context, List<DeviceLogbean.DataBean> list) {
        this.context = context;
        this.lList = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_device_log, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        DeviceLogbean.DataBean bean = lList.get(position);
        // "yyyy-MM-dd HH:mm:ss" shows as its time part only.
        String time = bean.getCreated_at() == null ? "" : bean.getCreated_at();
        // When there is no space, indexOf returns -1, so substring starts at 0 and the whole
        // string shows. A null created_at was already turned into an empty string above, so this
        // line never sees null.
        holder.tvTime.setText(time.substring(time.indexOf(' ') + 1));
        // A missing parameter or a missing unit adds nothing after the value, so the text "null"
        // never follows it.
        String unit = bean.getParameter() == null || bean.getParameter().getUnit() == null
                ? "" : bean.getParameter().getUnit();
        holder.tvValue.setText(bean.getValue() + unit);
    }

    @Override
    public int getItemCount() {
        return lList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvTime;
        TextView tvValue;

        MyViewHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvValue = itemView.findViewById(R.id.tv_value);
        }
    }
}
