/*
 * Loads the default hospital's device categories into a spinner, then posts a new device. onCreate
 * reads the stored default hospital id into hspId, wires the spinner to names and starts
 * getCategories. submit checks the form, then posts the name, the hospital id, the chosen
 * category's id and the department. A successful post shows a toast and closes the screen. A 422
 * reply goes to ExceptionUtil.handleCustomResponse and request errors go to
 * ExceptionUtil.handleException; the progress dialog opened before each request is closed in
 * onResponse.
 */
package com.telvetec.wisleapp.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.base.BaseActivity;
import com.telvetec.wisleapp.bean.GetDeviceResult;
import com.telvetec.wisleapp.util.CommonUtil;
import com.telvetec.wisleapp.util.ExceptionUtil;
import com.telvetec.wisleapp.util.KProgressHUDLGUtil;
import com.telvetec.wisleapp.util.ToastUtils;
import com.telvetec.wisleapp.util.okgo.OkGo;
import com.telvetec.wisleapp.util.okgo.callback.StringCallback;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Adds a device to the default hospital: name, category (from the hospital's categories) and
 * department name.
 */
public class AddDeviceActivity extends BaseActivity {

    EditText etName;
    EditText etDepartment;
    Spinner spCategory;
    /**
     * Parallel to names: entry i is the category shown at spinner position i, and submit uses this
     * to turn a position into a category id.
     */
    private List<GetDeviceResult.DataBean> categories = new ArrayList<>();
    /**
     * The spinner adapter's backing list. It is cleared and refilled, never replaced, so the
     * adapter keeps pointing at the list it was built with.
     */
    private List<String> names = new ArrayList<>();
    private ArrayAdapter<String> spAdapter;
    private int hspId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        onImmersiveStatus(findViewById(R.id.rl_title));
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.screen_add_device);
        etName = findViewById(R.id.et_name);
        etDepartment = findViewById(R.id.et_department);
        spCategory = findViewById(R.id.sp_category);
        spAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCategory.setAdapter(spAdapter);
        // Read only here, so every request from this screen uses the default hospital as it stood
        // when the screen opened.
        hspId = CommonUtil.getLocalUserBean(this).getDefault_hospital().getId();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        getCategories();
    }

    private void getCategories() {
        KProgressHUDLGUtil.openDlg(this, true);
        // The URL is built from hspId, so onCreate must set hspId before calling this.
        OkGo.<String>get("https://api.hospital-portal.example/api/acs/hospitals/" + hspId + "/categories")
                .tag(this)
                .headers("Accept", "application/json")
                .headers("Authorization", "Bearer " + CommonUtil.getLocalUserBean(this).getAccess_token())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            GetDeviceResult result = new Gson().fromJson(s, GetDeviceResult.class);
                            // Both lists are cleared first, so loading again does not add
                            // duplicates and the two lists stay aligned.
                            categories.clear();
                            names.clear();
                            for (GetDeviceResult.DataBean bean : result.getData()) {
                                categories.add(bean);
                                names.add(bean.getName());
                            }
                            // The adapter has to be told, because names was changed in place.
                            spAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            // Failed parsing, or a reply with no data list (a NullPointerException
                            // in the loop), ends here without notifying the adapter.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(String s, Response response) {
                        KProgressHUDLGUtil.closeDlg();
                        // Only status 422 is passed, with the raw body, to handleCustomResponse;
                        // other codes are not handled here.
                        if (response.code() == 422) {
                            ExceptionUtil.handleCustomResponse(AddDeviceActivity.this, s);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ExceptionUtil.handleException(AddDeviceActivity.this, e);
                    }
                });
    }

    private void submit() {
        // Both fields are trimmed, so input made only of spaces counts as empty.
        String name = etName.getText().toString().trim();
        String department = etDepartment.getText().toString().trim();
        // Returns AdapterView.INVALID_POSITION, which is -1, when nothing is selected, for example
        // while the spinner is still empty.
        int position = spCategory.getSelectedItemPosition();
        // The range check keeps categories.get below from throwing. Before the categories load,
        // the size is 0, so position -1 fails "position < 0" and position 0 fails "position >= 0".
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(department)
                || position < 0 || position >= categories.size()) {
            ToastUtils.showShort(this, R.string.screen_add_empty);
            return;
        }
        KProgressHUDLGUtil.openDlg(this, false);
        OkGo.post("https://acs.example/api/acs/devices")
                .tag(this)
                .headers("Accept", "application/json")
                .headers("Authorization", "Bearer " + CommonUtil.getLocalUserBean(this).getAccess_token())
                .params("name", name)
                .params("hospital", hspId)
                .params("category", categories.get(position).getId())
                .params("department", department)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // The toast and finish happen only here, after a successful reply.
                        ToastUtils.showShort(AddDeviceActivity.this, R.string.screen_add_success);
                        finish();
                    }

                    @Override
                    public void onResponse(String s, Response response) {
                        KProgressHUDLGUtil.closeDlg();
                        if (response.code() == 422) {
                            ExceptionUtil.handleCustomResponse(AddDeviceActivity.this, s);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ExceptionUtil.handleException(AddDeviceActivity.this, e);
                    }
                });
    }
}
