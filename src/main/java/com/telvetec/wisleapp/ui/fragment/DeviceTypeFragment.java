/*
 * Shows the device categories of the user's default hospital in a two-column grid, with a button
 * that opens AddDeviceActivity. The view is inflated once and cached in rootView; on first
 * creation the fragment starts getData and builds the adapter in setView. getData reads the
 * default hospital id and access token from the stored user. A successful response replaces
 * adapterList in place and then notifies the adapter. getData is public, so other code can call it
 * again to reload the list.
 */
package com.telvetec.wisleapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.adapter.DeviceGridAdapter;
import com.telvetec.wisleapp.base.BaseFragment;
import com.telvetec.wisleapp.bean.GetDeviceResult;
import com.telvetec.wisleapp.ui.activity.AddDeviceActivity;
import com.telvetec.wisleapp.ui.activity.MainActivity;
import com.telvetec.wisleapp.util.CommonUtil;
import com.telvetec.wisleapp.util.DensityUtil;
import com.telvetec.wisleapp.util.ExceptionUtil;
import com.telvetec.wisleapp.util.GridRecyclerItemDecoration;
import com.telvetec.wisleapp.util.KProgressHUDLGUtil;
import com.telvetec.wisleapp.util.okgo.OkGo;
import com.telvetec.wisleapp.util.okgo.callback.StringCallback;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class DeviceTypeFragment extends BaseFragment
{
    Unbinder unbinder;
    /**
     * Cached root view; later onCreateView calls reuse it without fetching again.
     */
    private View rootView;
    /**
     * Public, so code outside this class can change the hospital label.
     */
    public TextView tvName;
    RelativeLayout rlTitle;
    RecyclerView rvMain;
    private DeviceGridAdapter adapter;
    private List<GetDeviceResult.DataBean> adapterList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The cached view is detached from its old parent before it is returned again.
        if (rootView != null)
        {
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null)
            {
                parent.removeView(rootView);
            }
        }
        else
        {
            View view = inflater.inflate(R.layout.fragment_device_list, null);
            unbinder = ButterKnife.bind(this, view);
            rootView = view;
            ((MainActivity)getActivity()).onImmersiveStatus(rlTitle);
            // getData starts the request before setView creates the adapter; the callbacks that
            // use adapter rely on it existing by the time they run.
            getData();
            setView();
        }
        return rootView;
    }

    public void getData()
    {
        KProgressHUDLGUtil.openDlg(getActivity(), false);
        // The hospital id becomes a path segment through string concatenation, e.g. id 7 gives a
        // path ending in hospitals/7/categories.
        String hospitalId = CommonUtil.getLocalUserBean(getContext()).getDefault_hospital().getId() + "";
        OkGo.get("https://api.hospital-portal.example/api/acs/hospitals/" + hospitalId + "/categories")
                .tag(this)
                .headers("Accept", "application/json")
                .headers("Authorization",
                        "Bearer " + CommonUtil.getLocalUserBean(getActivity()).getAccess_token())
                .execute(new StringCallback()
                {
                    @Override
                    public void onSuccess(String body, Call call, Response response)
                    {
                        try
                        {
                            Gson gson = new Gson();
                            // Parse or handling failures are only printed, and the previous list
                            // remains.
                            GetDeviceResult result = gson.fromJson(body, GetDeviceResult.class);
                            handleSuccess(result);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(String body, Response response)
                    {
                        KProgressHUDLGUtil.closeDlg();
                        // On HTTP 422 the body is passed to ExceptionUtil and the backing list is
                        // emptied; the grid shows the change at the next notify.
                        if (response.code() == 422)
                        {
                            ExceptionUtil.handleCustomResponse(getActivity(), body);
                            adapterList.clear();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e)
                    {
                        super.onError(call, response, e);
                        ExceptionUtil.handleException(getActivity(), e);
                        // The grid is refreshed after an error.
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    private void setView()
    {
        tvName.setText("当前医院：" +
                       CommonUtil.getLocalUserBean(getActivity()).getDefault_hospital().getName());
        adapter = new DeviceGridAdapter(getActivity(), adapterList);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        rvMain.setLayoutManager(layoutManager);
        rvMain.addItemDecoration(
                new GridRecyclerItemDecoration(DensityUtil.dp2px(10), DensityUtil.dp2px(10), 0));
        rvMain.setAdapter(adapter);
    }

    private void handleSuccess(GetDeviceResult result)
    {
        // The list is replaced rather than appended to, so repeated getData calls show only the
        // latest result.
        adapterList.clear();
        adapterList.addAll(result.getData());
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Wired to tv_extra clicks by DeviceTypeFragment_ViewBinding.
     */
    public void onViewClicked()
    {
        startActivity(new Intent(getContext(), AddDeviceActivity.class));
    }
}
