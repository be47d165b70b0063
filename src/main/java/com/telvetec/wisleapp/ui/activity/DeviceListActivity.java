/*
 * Shows one category's devices at the user's default hospital together with a single main switch,
 * loading both from the server when the screen opens and again on pull-to-refresh. onCreate binds
 * the views, builds the list and the switch listener in setView, then starts getData and
 * getMainSwitch, whose replies may arrive in either order; each one ends the refresh spinner in
 * onAfter. Flipping the switch posts a toggle request and, through setChange, rewrites the shown
 * state of every switchable device in the loaded list. Turning it off asks for confirmation first,
 * and the flags isLoading and isCancel stop switch changes made in code from reaching the toggle
 * path.
 */
package com.telvetec.wisleapp.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.adapter.DeviceListAdapter;
import com.telvetec.wisleapp.base.BaseActivity;
import com.telvetec.wisleapp.bean.DeviceBean;
import com.telvetec.wisleapp.bean.MainSwitchBean;
import com.telvetec.wisleapp.ui.view.ConfirmDialogUtils;
import com.telvetec.wisleapp.ui.view.SwitchButton;
import com.telvetec.wisleapp.util.CommonUtil;
import com.telvetec.wisleapp.util.ExceptionUtil;
import com.telvetec.wisleapp.util.KProgressHUDLGUtil;
import com.telvetec.wisleapp.util.ToastUtils;
import com.telvetec.wisleapp.util.okgo.OkGo;
import com.telvetec.wisleapp.util.okgo.callback.StringCallback;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class DeviceListActivity extends BaseActivity implements OnRefreshListener {

    /**
     * Package-private so DeviceListActivity_ViewBinding can assign these views during
     * ButterKnife.bind in onCreate.
     */
    TextView tvTitle;
    ImageView ivStatus;
    TextView tvStatus;
    TextView tvMainName;
    SwitchButton sbStatus;
    RecyclerView rvMain;
    RelativeLayout rlTitle;
    SmartRefreshLayout refreshLayout;
    private DeviceListAdapter adapter;
    /**
     * Shared with the adapter; handleSuccess refills it in place and setChange edits its items, so
     * the adapter always reads this same list.
     */
    private List<DeviceBean.DataBean> pList = new ArrayList<>();
    /**
     * Read and set by getMainSwitch's onResponse and cleared by onRefresh; getData does not touch
     * it.
     */
    private boolean isFinish = false;
    /**
     * Server id of the main switch as a string, filled by handleMainSuccess and placed in the
     * toggle URL.
     */
    private String mainSwitchId;
    /**
     * Set when the user cancels turning the switch off. It stops the switch going back on from
     * sending a toggle request or changing the devices on screen.
     */
    private boolean isCancel = false;
    /** Set while handleMainSuccess shows the server's state, which the listener must not send back. */
    private boolean isLoading = false;
    /**
     * Pixel offset of the top row, recorded by getPositionAndOffset and applied by
     * scrollToPosition; onRefresh resets it to 0.
     */
    private int lastOffset = 0;
    /**
     * Adapter position of the top row, paired with lastOffset; it is 0 after a refresh, so a
     * reload returns to the top.
     */
    private int lastPosition = 0;
    /**
     * Default hospital id read once in onCreate and sent as the hospital parameter by
     * getMainSwitch.
     */
    private String hspId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        ButterKnife.bind(this);
        // Needs a stored user with a default hospital; the empty-string concatenation turns the
        // numeric id into text.
        hspId=""+ CommonUtil.getLocalUserBean(getContext()).getDefault_hospital().getId();
        // Runs before the requests because their callbacks write to the adapter, the switch and
        // refreshLayout.
        setView();
        getData();
        getMainSwitch();
    }

    private void getMainSwitch() {
        OkGo.<String>get("https://acs.example/api/acs/devices/main")
                .tag(this)
                .headers("Accept", "application/json")
                .headers("Authorization", "Bearer " + CommonUtil.getLocalUserBean(this).getAccess_token())
                .params("hospital", hspId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {

                            handleMainSuccess(s);

                        } catch (Exception e) {

                            e.printStackTrace();

                        }

                    }


                    @Override
                    public void onResponse(String s, Response response) {
                        // The first reply after onCreate or onRefresh only sets isFinish; the
                        // dialog is closed here only when isFinish is already set.
                        if (isFinish) {
                            KProgressHUDLGUtil.closeDlg();
                        } else {
                            isFinish = true;
                        }
                        // A 422 body is passed to ExceptionUtil for display; other codes get no
                        // handling in this method.
                        if (response.code() == 422) {
                            ExceptionUtil.handleCustomResponse(DeviceListActivity.this, s);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);

                        ExceptionUtil.handleException(DeviceListActivity.this, e);
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);
                        // Stops the spinner only when a pull started it, and allows pulling again
                        // whether the request succeeded or failed.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefresh();
                        }
                        refreshLayout.setEnableRefresh(true);

                    }
                });
    }

    /**
     * Parses the main-switch reply into name, id and state; only the exact state "on" counts as
     * running, and any other value shows the down icon and text. A missing data object or state
     * throws, and the caller's catch leaves the header as it was.
     */
    private void handleMainSuccess(String s) {
        MainSwitchBean mainBean = new Gson().fromJson(s, MainSwitchBean.class);
        tvMainName.setText(mainBean.getData().getName());
        mainSwitchId = mainBean.getData().getId() + "";
        if (mainBean.getData().getState().equals("on")) {
            tvStatus.setText(R.string.launching);
            ivStatus.setImageResource(R.mipmap.ic_purge_status_run);
        } else {
            tvStatus.setText(R.string.breakdown);
            ivStatus.setImageResource(R.mipmap.ic_purge_status_down);
        }
        // The flag covers only this setChecked call, so the listener ignores the change while the
        // server's state is shown.
        isLoading = true;
        sbStatus.setChecked(mainBean.getData().getState().equals("on"));
        isLoading = false;
    }


    private void setView() {
        onImmersiveStatus(rlTitle);
        // Title text comes from the "title" intent extra.
        tvTitle.setText(getIntent().getStringExtra("title"));
        adapter = new DeviceListAdapter(getContext(), pList);

        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvMain.setLayoutManager(llm);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, llm.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.trans_divider));
        rvMain.addItemDecoration(dividerItemDecoration);
        rvMain.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this).setSpinnerStyle(SpinnerStyle.Translate));
        sbStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isLoading) return;
                // When unchecked, the switch already reads off while the dialog is open. Cancel
                // sets isCancel and checks the switch again, which re-enters this listener through
                // the else branch; confirm updates the screen and then posts the toggle.
                if (!isChecked) {
                    ConfirmDialogUtils.create(DeviceListActivity.this
                            , "确认要关闭总开关吗？"
                            , getResources().getString(R.string.cancel)
                            , getResources().getString(R.string.confirm)

                            , new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Must be set before setChecked(true) so the re-entered
                                    // listener sees it and skips the request.
                                    isCancel = true;
                                    sbStatus.setChecked(true);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Screen and device states change before the server replies.
                                    setChange(false);

                                    toggleMainSwitch(false);
                                }
                            }).show();

                } else {

                    // 取消关闭时开关被复位，不再发送请求
                    if (!isCancel) {
                        toggleMainSwitch(true);
                        setChange(true);
                    }
                    // Cleared on every turn-on, so a cancel suppresses only the one re-check it
                    // causes.
                    isCancel = false;

                }
            }
        });
    }

    /**
     * Posts to the toggle endpoint for mainSwitchId with no body; the request itself carries no
     * on/off value, and isOpen only picks the success toast.
     */
    private void toggleMainSwitch(boolean isOpen) {
        // The progress dialog shown here is closed in onResponse.
        KProgressHUDLGUtil.openDlg(this, false);
        OkGo.<String>post("https://acs.example/api/acs/devices/" + mainSwitchId + "/toggle")
                .tag(this)
                .headers("Accept", "application/json")
                .headers("Authorization", "Bearer " + CommonUtil.getLocalUserBean(this).getAccess_token())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                        ToastUtils.showShort(DeviceListActivity.this, isOpen ? "开启成功" : "关闭成功");

                    }


                    @Override
                    public void onResponse(String s, Response response) {

                        KProgressHUDLGUtil.closeDlg();
                        if (response.code() == 422) {


                            ExceptionUtil.handleCustomResponse(DeviceListActivity.this, s);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);

                        ExceptionUtil.handleException(DeviceListActivity.this, e);
                    }
                });
    }

    /**
     * Fetches the device groups for the hospital and for the "categoryId" intent extra, which
     * defaults to 1 when absent, then hands the parsed reply to handleSuccess.
     */
    public void getData() {

        KProgressHUDLGUtil.openDlg(this, true);
        // Local copy read again from the stored user; it hides the hspId field inside this method.
        String hspId=""+ CommonUtil.getLocalUserBean(getContext()).getDefault_hospital().getId();
        OkGo.<String>get("https://acs.example/api/acs/devices")
                .tag(this)
                .headers("Accept", "application/json")
                .headers("Authorization", "Bearer " + CommonUtil.getLocalUserBean(this).getAccess_token())
                .params("hospital", hspId)
                .params("category",getIntent().getIntExtra("categoryId",1))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            // Logs the raw reply body at error level.
                            Log.e("onSuccess: ", "s=" + s);
                            DeviceBean pBean = new Gson().fromJson(s, DeviceBean.class);

                            // A parse error or a null data list is caught below and printed, so
                            // the list keeps its previous rows.
                            handleSuccess(pBean);

                        } catch (Exception e) {

                            e.printStackTrace();

                        }

                    }


                    @Override
                    public void onResponse(String s, Response response) {

                        // Closes the dialog on every response, unlike getMainSwitch.
                        KProgressHUDLGUtil.closeDlg();
                        if (response.code() == 422) {


                            ExceptionUtil.handleCustomResponse(DeviceListActivity.this, s);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);

                        ExceptionUtil.handleException(DeviceListActivity.this, e);
                    }

                    @Override
                    public void onAfter(String s, Exception e) {
                        super.onAfter(s, e);

                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefresh();
                        }
                        refreshLayout.setEnableRefresh(true);

                    }
                });
    }

    /**
     * Replaces the shown groups with the reply's data, then restores the saved scroll position.
     */
    private void handleSuccess(DeviceBean pBean) {
        // Detaches the current row views before the adapter is told its data changed.
        rvMain.removeAllViews();
        pList.clear();
        pList.addAll(pBean.getData());
        adapter.notifyDataSetChanged();
        scrollToPosition();

    }

    /**
     * Sets the header icon and text, enables tvStatus only when on, and writes "on" or "off" into
     * every device with has_switch across all groups before redrawing. For isOn false: down icon,
     * breakdown text, tvStatus disabled, and each switchable device set to "off".
     */
    private void setChange(boolean isOn) {
        ivStatus.setImageResource(isOn ? R.mipmap.ic_purge_status_run : R.mipmap.ic_purge_status_down);
        tvStatus.setText(isOn ? R.string.launching : R.string.breakdown);
        tvStatus.setEnabled(isOn);


        for (DeviceBean.DataBean bean : pList) {

            for (DeviceBean.DataBean.DevicesBean devicesBean : bean.getDevices()) {
                if (devicesBean.isHas_switch()) {
                    devicesBean.setState(isOn ? "on" : "off");
                }

            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Bound to the back icon by DeviceListActivity_ViewBinding.
     */
    public void onViewClicked() {
        finish();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Clearing isFinish and the saved scroll lets the reload start fresh, with the list back
        // at the top.
        isFinish = false;
        lastPosition = 0;
        lastOffset = 0;
        getData();
        getMainSwitch();
    }

    /**
     * Saves the first attached child's top edge and adapter position; the top can be negative when
     * that row is partly scrolled out. With no children the previous values stay.
     */
    public void getPositionAndOffset() {
        LinearLayoutManager layoutManager =
                (LinearLayoutManager) rvMain.getLayoutManager();
        //获取可视的第一个view
        View topView = layoutManager.getChildAt(0);
        if (topView != null) {
            //获取与该view的顶部的偏移量
            lastOffset = topView.getTop();
            //获得position
            lastPosition = layoutManager.getPosition(topView);
        }


    }

    private void scrollToPosition() {

        // With the default 0 and 0 this scrolls to the first row at no offset.
        if (rvMain.getLayoutManager() != null && lastPosition >= 0) {
            LinearLayoutManager layoutManager =
                    (LinearLayoutManager) rvMain.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(lastPosition, lastOffset);
        }

    }
}
