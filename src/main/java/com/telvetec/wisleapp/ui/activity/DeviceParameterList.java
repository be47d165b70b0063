/*
 * Fetches one device's detail and lists its parameters, each row showing the parameter's name and
 * its value with its unit. getData reads the int extra "deviceId" (0 if absent) and unwraps the
 * reply's data object. It parses that object into device as a DevicesBean, sets the title to the
 * device name and refreshes the inner ParameterAdapter. The adapter reads device directly and
 * reports no rows while device or its parameter list is null, so it can be attached before the
 * reply arrives. Tapping a row starts DeviceLogActivity with the parameter id as a String extra
 * "pId" and the parameter's name as "name".
 */
package com.telvetec.wisleapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.base.BaseActivity;
import com.telvetec.wisleapp.bean.DeviceBean;
import com.telvetec.wisleapp.util.CommonUtil;
import com.telvetec.wisleapp.util.ExceptionUtil;
import com.telvetec.wisleapp.util.KProgressHUDLGUtil;
import com.telvetec.wisleapp.util.okgo.OkGo;
import com.telvetec.wisleapp.util.okgo.callback.StringCallback;
import com.google.gson.Gson;

import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Lists the parameters of the device given by the int extra "deviceId"; a tap opens that
 * parameter's log.
 */
public class DeviceParameterList extends BaseActivity {

    TextView tvTitle;
    RecyclerView rvMain;
    /**
     * Null until a detail reply parses; it is set only in onSuccess and read by ParameterAdapter.
     */
    private DeviceBean.DataBean.DevicesBean device;
    /**
     * An inner class with no list of its own; it reads device from this activity on every call.
     */
    private ParameterAdapter adapter = new ParameterAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_parameter_list);
        onImmersiveStatus(findViewById(R.id.rl_title));
        tvTitle = findViewById(R.id.tv_title);
        rvMain = findViewById(R.id.rv_main);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rvMain.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Attached while still empty; getItemCount returns 0 until device is set.
        rvMain.setAdapter(adapter);
        getData();
    }

    private void getData() {
        KProgressHUDLGUtil.openDlg(this, true);
        // A missing extra gives 0, and that value goes into the URL as it is.
        OkGo.<String>get("https://api.server.example/api/acs/devices/" + getIntent().getIntExtra("deviceId", 0))
                .tag(this)
                .headers("Accept", "application/json")
                .headers("Authorization", "Bearer " + CommonUtil.getLocalUserBean(this).getAccess_token())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            // The device sits inside a data object. It is unwrapped with
                            // JSONObject and turned back into text, so Gson can map it straight
                            // onto DevicesBean.
                            String data = new JSONObject(s).getJSONObject("data").toString();
                            device = new Gson().fromJson(data, DeviceBean.DataBean.DevicesBean.class);
                            tvTitle.setText(device.getName());
                            // The refresh makes getItemCount re-read the size of device's
                            // parameter list.
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            // A reply with no data object, or one Gson cannot parse, stops here
                            // and leaves device and the title as they were.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(String s, Response response) {
                        KProgressHUDLGUtil.closeDlg();
                        if (response.code() == 422) {
                            ExceptionUtil.handleCustomResponse(DeviceParameterList.this, s);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ExceptionUtil.handleException(DeviceParameterList.this, e);
                    }
                });
    }

    class ParameterAdapter extends RecyclerView.Adapter<ParameterAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(DeviceParameterList.this)
                    .inflate(R.layout.item_parameter, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // Only called for positions below getItemCount, which is nonzero only when device and
            // its parameters are both set.
            DeviceBean.DataBean.DevicesBean.ParameterBean parameter = device.getParameters().get(position);
            // Copied into finals so the click listener keeps this row's values, whatever the
            // holder is rebound to later.
            final int id = parameter.getId();
            final String name = parameter.getName();
            String unit = parameter.getUnit();
            holder.tvName.setText(name);
            // A null unit adds nothing after the value.
            holder.tvValue.setText(parameter.getValue() + (unit == null ? "" : unit));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DeviceParameterList.this, DeviceLogActivity.class);
                    // The id goes as a String extra, so the receiver must read it with
                    // getStringExtra, not getIntExtra.
                    intent.putExtra("pId", String.valueOf(id));
                    intent.putExtra("name", name);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return device == null || device.getParameters() == null ? 0 : device.getParameters().size();
        }

        class Holder extends RecyclerView.ViewHolder {
            TextView tvName;
            TextView tvValue;

            Holder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_name);
                tvValue = itemView.findViewById(R.id.tv_value);
            }
        }
    }
}
