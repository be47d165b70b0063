/*
 * Renders devices grouped by department: each outer row shows a department name and holds a nested
 * vertical RecyclerView whose ItemDeviceAdapter binds that department's devices. A device with a
 * switch shows its run state and a toggle; flipping the toggle disables it, shows a progress
 * dialog and POSTs a toggle request, and 15 seconds later it asks the hosting DeviceListActivity
 * for its position and offset, then to reload. A device without a switch shows its latest logged
 * value and opens DeviceParameterList when tapped. When the device allows it, a reset action asks
 * for confirmation, POSTs a reset and refreshes 10 seconds later.
 */
package com.telvetec.wisleapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.bean.DeviceBean;
import com.telvetec.wisleapp.ui.activity.DeviceListActivity;
import com.telvetec.wisleapp.ui.activity.DeviceParameterList;
import com.telvetec.wisleapp.ui.view.ConfirmDialogUtils;
import com.telvetec.wisleapp.ui.view.SwitchButton;
import com.telvetec.wisleapp.util.CommonUtil;
import com.telvetec.wisleapp.util.ExceptionUtil;
import com.telvetec.wisleapp.util.KProgressHUDLGUtil;
import com.telvetec.wisleapp.util.ToastUtils;
import com.telvetec.wisleapp.util.okgo.OkGo;
import com.telvetec.wisleapp.util.okgo.callback.StringCallback;
import com.telvetec.wisleapp.util.okgo.request.GetRequest;
import com.telvetec.wisleapp.util.okgo.request.PostRequest;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context must be a DeviceListActivity, because the delayed refresh tasks cast it to that type
 * to call getPositionAndOffset and getData.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.MyViewHolder> {
    private List<DeviceBean.DataBean> pList;
    private Activity context;
    /**
     * Maps a device id to a pending flag. False means the next check change on that device's
     * switch sends a toggle request. True means a request was already sent, so further changes are
     * ignored until a rebind clears the flag.
     */
    private Map<Integer, Boolean> changeStatus = new HashMap<>();

    public DeviceListAdapter(Activity context, List<DeviceBean.DataBean> pList) {
        this.context = context;
        this.pList = pList;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so the root's layout attributes are not resolved
        // against the outer RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_device_title, null, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        //设置item数据
        holder.tvDepName.setText(pList.get(position).getDepartment().getName());
        // A new inner adapter is built on every bind. A recycled outer row therefore always shows
        // the devices of the department at its current position.
        final ItemDeviceAdapter adapter = new ItemDeviceAdapter(pList.get(position).getDevices());
        holder.rvItem.setAdapter(adapter);

    }

    @Override
    public int getItemCount() {
        // pList must not be null; each entry supplies one department header and its device list.
        return pList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        RecyclerView rvItem;
        TextView tvDepName;
        LinearLayout llDevList;

        MyViewHolder(View itemView) {
            super(itemView);
            tvDepName = itemView.findViewById(R.id.tv_dep_title);
            llDevList = itemView.findViewById(R.id.ll_deviceList);
            rvItem = itemView.findViewById(R.id.rv_item);
            // Each outer row gets its own vertical layout manager once, when it is created, so
            // binding only has to swap the nested adapter.
            LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            rvItem.setLayoutManager(manager);
        }
    }

    /**
     * Binds the devices of one department. As an inner class it shares the outer adapter's
     * context, the changeStatus map and the request methods.
     */
    class ItemDeviceAdapter extends RecyclerView.Adapter<ItemDeviceAdapter.MyItemViewHolder> {
        List<DeviceBean.DataBean.DevicesBean> itemDeviceList;

        ItemDeviceAdapter(List<DeviceBean.DataBean.DevicesBean> list) {
            itemDeviceList = list;
        }


        @Override
        public MyItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // This inflation passes the parent with attachToRoot false, so the item's layout
            // params are resolved against the nested list.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_device_list, parent, false);
            return new MyItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyItemViewHolder holder, int position) {
            //设置item数据
            final DeviceBean.DataBean.DevicesBean bean = itemDeviceList.get(position);
            holder.tvDeviceName.setText(itemDeviceList.get(position).getName());
            Glide.with(context).load(itemDeviceList.get(position).getThumb()).into(holder.ivThumb);
            // Devices with a switch show the run state and the toggle. Every other device shows
            // its value, opens the parameter list when tapped, and always shows the performance
            // row.
            if (bean.isHas_switch()) {
                //隐藏显示值
                holder.llValue.setVisibility(View.GONE);
                //显示开关
                holder.sbStatus.setVisibility(View.VISIBLE);
                // The switch starts out unchecked here and is only set to checked below for a
                // device whose state is "on".
                holder.sbStatus.setChecked(false);
                holder.tvStatus.setVisibility(View.VISIBLE);
                holder.ivStatus.setVisibility(View.VISIBLE);
                //判断开关状态,显示图标
                if (bean.getState().equals("on")) {
                    holder.tvStatus.setText(R.string.launching);
                    holder.tvStatus.setTextColor(context.getResources().getColor(R.color.main_color));
                    holder.ivStatus.setImageResource(R.mipmap.ic_purge_status_run);
                    holder.sbStatus.setChecked(true);
                    holder.llPerformance.setVisibility(View.VISIBLE);
                    if (bean.getPerformance() != null) {
                        // Any performance value other than "warning" counts as normal. For
                        // example, "ok" gives the normal text and icon, and "warning" gives the
                        // alarm pair. A null value only blanks the text.
                        holder.tvPerformance.setText(!bean.getPerformance().equals("warning") ? R.string.normal : R.string.warning);
                        holder.ivPerformance.setImageResource(!bean.getPerformance().equals("warning") ? R.mipmap.ic_device_normal : R.mipmap.ic_device_alarm);
                    } else {
                        holder.tvPerformance.setText("");
                    }
                } else {
                    holder.tvStatus.setText(R.string.breakdown);
                    holder.tvStatus.setTextColor(context.getResources().getColor(R.color.device_down_color));
                    holder.ivStatus.setImageResource(R.mipmap.ic_purge_status_down);
                    holder.llPerformance.setVisibility(View.GONE);
                    holder.sbStatus.setChecked(false);
                    //有开关,但是设备是关闭状态,显示最新一条可监控参数的值
                    if (bean.getLast_log() != null) {
                        holder.tvValue.setText(bean.getLast_log().getValue());
                        holder.tvUnit.setText(bean.getLast_log().getParameter().getUnit());
                    }
                }

            } else {
                //没有开关显示 值
                holder.llValue.setVisibility(View.VISIBLE);
                //没有开关隐藏 开关
                holder.sbStatus.setVisibility(View.GONE);
                //没有开关隐藏状态显示
                holder.tvStatus.setVisibility(View.GONE);
                holder.ivStatus.setVisibility(View.GONE);
                //没有开关显示  性能显示
                holder.llPerformance.setVisibility(View.VISIBLE);
                if (bean.getLast_log() != null) {
                    holder.tvValue.setText(bean.getLast_log().getValue());
                    holder.tvUnit.setText(bean.getLast_log().getParameter().getUnit());
                }
                //性能图标状态显示
                if (bean.getPerformance() != null) {
                    holder.tvPerformance.setText(!bean.getPerformance().equals("warning") ? R.string.normal : R.string.warning);
                    holder.ivPerformance.setImageResource(!bean.getPerformance().equals("warning") ? R.mipmap.ic_device_normal : R.mipmap.ic_device_alarm);
                } else {
                    holder.tvPerformance.setText("");
                }
                // Only devices without a switch get this root click handler. It passes the device
                // id as "deviceId" to DeviceParameterList.
                holder.llRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, DeviceParameterList.class);
                        intent.putExtra("deviceId", bean.getId());
                        context.startActivity(intent);
                    }
                });
            }

            // has_reset is an int flag, and only exactly 1 shows the reset action. The click
            // handler below is attached on every bind, whether or not the action is visible.
            if (bean.getHas_reset() == 1) {
                holder.tvReset.setVisibility(View.VISIBLE);
            } else {
                holder.tvReset.setVisibility(View.GONE);
            }
            holder.tvReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog asks the user to confirm resetting this device's state, and the
                    // listener passed to it calls reset with this device's id.
                    ConfirmDialogUtils.create(context, "确认要重置该设备的状态吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reset(bean.getId());
                        }
                    }).show();
                }
            });
            // The first bind of an id adds it as not pending. Any later bind of an id already in
            // the map sets every entry to false, which re-arms all toggles. Example: binding ids 5
            // and 7 gives {5:false, 7:false}; toggling 5 gives {5:true, 7:false}; rebinding 5
            // after getData gives {5:false, 7:false}.
            if (!changeStatus.containsKey(bean.getId())) {
                changeStatus.put(bean.getId(), false);
            } else {
                for (Integer key : changeStatus.keySet()) {
                    changeStatus.put(key, false);
                }
            }
            //按钮点击事件的处理
            holder.sbStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // The listener sends a request only while the device's flag is false. The Boolean is
            // unboxed, which is safe here because the block above has already put this id in the
            // map.
            holder.sbStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    if (!changeStatus.get(bean.getId())) {
                        holder.sbStatus.setEnabled(false);
                        // Until the list reloads, the status text shows "opening" or "closing"
                        // depending on the new checked value.
                        holder.tvStatus.setText(isChecked ? R.string.opening : R.string.closing);
                        // The Handler is created on the thread running this listener. After 15
                        // seconds it re-enables the switch, calls getPositionAndOffset and then
                        // getData on the activity, and closes the dialog that httpSetStatus
                        // opened. It does this whatever the request's outcome.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((DeviceListActivity) context).getPositionAndOffset();
                                holder.sbStatus.setEnabled(true);
                                ((DeviceListActivity) context).getData();
                                KProgressHUDLGUtil.closeDlg();
                            }
                        }, 15 * 1000);
                        // The toggle request is sent after the delayed refresh is scheduled. The
                        // id is then marked pending, so later check changes on this switch do
                        // nothing until the next bind.
                        httpSetStatus(bean.getId() + "", isChecked);
                        changeStatus.put(bean.getId(), true);
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            // A null device list is treated as empty and gives zero rows.
            return null != itemDeviceList ? itemDeviceList.size() : 0;
        }

        class MyItemViewHolder extends RecyclerView.ViewHolder {
            LinearLayout llRoot;
            TextView tvDeviceName;
            TextView tvReset;
            ImageView ivThumb;
            TextView tvStatus;
            ImageView ivStatus;
            LinearLayout llPerformance;
            TextView tvPerformance;
            ImageView ivPerformance;
            LinearLayout llValue;
            TextView tvValue;
            TextView tvUnit;
            SwitchButton sbStatus;

            /**
             * Looks up every child view once when the holder is created; binding then only sets
             * their content and visibility.
             */
            MyItemViewHolder(View view) {
                super(view);
                llRoot = view.findViewById(R.id.ll_root);
                tvDeviceName = view.findViewById(R.id.tv_device_name);
                tvReset = view.findViewById(R.id.tv_reset);
                ivThumb = view.findViewById(R.id.iv_thumb);
                tvStatus = view.findViewById(R.id.tv_status);
                ivStatus = view.findViewById(R.id.iv_status);
                llPerformance = view.findViewById(R.id.ll_performance);
                tvPerformance = view.findViewById(R.id.tv_performance);
                ivPerformance = view.findViewById(R.id.iv_performance);
                llValue = view.findViewById(R.id.ll_value);
                tvValue = view.findViewById(R.id.tv_value);
                tvUnit = view.findViewById(R.id.tv_unit);
                sbStatus = view.findViewById(R.id.sb_status);
            }
        }
    }

    /**
     * 设置开关的状态
     *
     * @param deviceId 二级设备列表id
     * @param isOn     是否开启
     */
    private void httpSetStatus(final String deviceId, boolean isOn) {
        // The progress dialog says "opening" or "closing" to match isOn. It is not closed in this
        // method's callbacks, only by the 15-second task set up in the check listener.
        KProgressHUDLGUtil.openDlgWithMSG(context, false, isOn ? context.getResources().getString(R.string.opening) : context.getResources().getString(R.string.closing));
        // deviceId is the int id turned into a string by the caller. The bearer token is read from
        // the locally stored user on every call.
        PostRequest request = OkGo.post("https://api.server.example/api/acs/devices/" + deviceId + "/toggle")
                .tag(this)
                .headers("Accept", "application/json")
                .headers("Authorization", "Bearer " + CommonUtil.getLocalUserBean(context).getAccess_token());
        request.execute(new StringCallback() {
            @Override
            public void onResponse(String s, Response response) {
                // A 422 reply body goes to ExceptionUtil.handleCustomResponse. Other codes are
                // left to onSuccess and onError.
                if (response.code() == 422) {
                    ExceptionUtil.handleCustomResponse(context, s);
                }
            }


            @Override
            public void onSuccess(String s, Call call, Response response) {
                // The success toast uses the switch_hint string; the switch's new state only
                // appears after the delayed reload.
                ToastUtils.showShort(context, R.string.switch_hint);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Request failures are passed to ExceptionUtil.handleException after the base
                // callback has handled them.
                ExceptionUtil.handleException(context, e);
            }
        });
    }


    /**
     * 如果有开关,更新开关和下面对应数据的内容
     *
     * @param deviceId     二级设备列表deviceId
     * @param sbStatus     返回相应数据的开关按钮
     * @param tvStatusValue 应显示开关or监测值
     */
    private void updateDeviceStatus(String deviceId, final SwitchButton sbStatus, final TextView tvStatusValue) {
        KProgressHUDLGUtil.openDlg(context, false);
        GetRequest request = OkGo.get("https://api.server.example/api/acs/devices/" + deviceId)
                .tag(this)
                .headers("Accept", "application/json")
                .headers("Authorization", "Bearer " + CommonUtil.getLocalUserBean(context).getAccess_token());
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                String devicesJson = "";
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject data = jsonObject.getJSONObject("data");
                    devicesJson = data.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DeviceBean.DataBean.DevicesBean device = new Gson().fromJson(devicesJson, DeviceBean.DataBean.DevicesBean.class);
                sbStatus.setChecked(device.getState().equals("on"));
                changeStatus.put(device.getId(), false);
                tvStatusValue.setText(device.getState().equals("on") ? R.string.launching : R.string.breakdown);
            }

            @Override
            public void onResponse(String s, Response response) {
                KProgressHUDLGUtil.closeDlg();
                if (response.code() == 422) {
                    ExceptionUtil.handleCustomResponse(context, s);
                }
            }


            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ExceptionUtil.handleException(context, e);
            }
        });
    }

    /**
     * 重置设备状态,10秒后刷新列表
     *
     * @param deviceId 设备id
     */
    private void reset(int deviceId) {
        // The progress dialog says "resetting" and stays open until the delayed task in onResponse
        // closes it, 10 seconds after the reply.
        KProgressHUDLGUtil.openDlgWithMSG(context, false, "重置中");
        PostRequest post = OkGo.post("https://api.server.example/api/acs/devices/" + deviceId + "/reset")
                .tag(this)
                .headers("Accept", "application/json")
                .headers("Authorization", "Bearer " + CommonUtil.getLocalUserBean(context).getAccess_token());
        post.execute(new StringCallback() {
            @Override
            public void onResponse(String s, final Response response) {
                // The work is posted to the UI thread so that the Handler is created on the main
                // looper. After 10 seconds the task closes the dialog, and only for HTTP 200 does
                // it show "reset succeeded" and reload through DeviceListActivity.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                KProgressHUDLGUtil.closeDlg();
                                // response is declared final so the delayed task can read its
                                // status code when it runs.
                                int code = response.code();
                                if (code == 200) {
                                    ToastUtils.showShort(context, "重置成功");
                                    ((DeviceListActivity) context).getData();
                                }
                            }
                        }, 10000);
                    }
                });
                // This check runs at once, before the 10-second task, so a 422 message appears
                // while the progress dialog is still on screen.
                if (response.code() == 422) {
                    ExceptionUtil.handleCustomResponse(context, s);
                }
            }

            // All outcome handling for the reset is done in onResponse, so this callback does
            // nothing.
            @Override
            public void onSuccess(String s, Call call, Response response) {
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Request failures are reported through ExceptionUtil.handleException. Nothing in
                // this callback closes the progress dialog.
                ExceptionUtil.handleException(context, e);
            }
        });
    }
}
