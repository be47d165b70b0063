/*
 * Lists hospitals in a two-column grid, with a local name search and a city picker. The view is
 * inflated once and cached in rootView. On first creation, setView builds the adapter over
 * adapterList and getData fetches the hospital list. The success handler fills hList with the full
 * set and copies it into adapterList, the shown set. search rebuilds adapterList from hList on
 * each editor action, and the current-hospital label is rewritten from the stored user in setView,
 * onResume and whenever the fragment is shown again.
 */
package com.telvetec.wisleapp.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.adapter.HospitalGridAdapter;
import com.telvetec.wisleapp.base.BaseFragment;
import com.telvetec.wisleapp.bean.GetHospitalResult;
import com.telvetec.wisleapp.ui.activity.MainActivity;
import com.telvetec.wisleapp.ui.activity.MeituanSelectCityActivity;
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

public class AddressFragment extends BaseFragment
{
    /**
     * Set from ButterKnife.bind in onCreateView; the view fields below are filled through
     * AddressFragment_ViewBinding.
     */
    Unbinder unbinder;
    private View rootView;
    TextView tvAddress;
    EditText etSearch;
    LinearLayout rlTitle;
    TextView tvName;
    RecyclerView rvMain;
    private String city = "";
    private HospitalGridAdapter adapter;
    /**
     * Full list as received from the server; search reads from it but never filters it.
     */
    private List<GetHospitalResult.DataBean> hList = new ArrayList<>();
    /**
     * Subset currently shown; the adapter is built over this list, which is cleared and refilled
     * in place before each notify.
     */
    private List<GetHospitalResult.DataBean> adapterList = new ArrayList<>();

    private void search(String string)
    {
        adapterList.clear();
        // An empty query restores every hospital; otherwise names are kept by case-sensitive
        // substring match, e.g. "North" matches "North Clinic" but not "northgate".
        if (TextUtils.isEmpty(string))
        {
            adapterList.addAll(hList);

        }
        else
        {
            for (GetHospitalResult.DataBean dataBean : hList)
            {
                if (dataBean.getName().contains(string))
                {
                    adapterList.add(dataBean);
                }
            }
        }
        adapter.notifyDataSetChanged();
        // The keyboard is hidden after every search, whether or not anything matched.
        InputMethodManager manager = (InputMethodManager)getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (manager != null)
        {
            manager.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        tvName.setText("当前医院：" +
                       CommonUtil.getLocalUserBean(getActivity()).getDefault_hospital().getName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // A cached view may still be attached to the container of an earlier view creation; it is
        // detached so it can be returned again without refetching.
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
            View view = inflater.inflate(R.layout.fragment_address, null);
            unbinder = ButterKnife.bind(this, view);
            rootView = view;
            ((MainActivity)getActivity()).onImmersiveStatus(rlTitle);
            // setView creates the adapter that handleSuccess later notifies.
            setView();
            getData();
        }
        return rootView;
    }

    private void getData()
    {
        // The progress dialog opened here is closed in onResponse.
        KProgressHUDLGUtil.openDlg(getContext(), false);
        OkGo.get("https://api.hospital-portal.example/api/acs/hospitals")
                .tag(this)
                .headers("Accept", "application/json")
                .headers("Authorization",
                        "Bearer " + CommonUtil.getLocalUserBean(getContext()).getAccess_token())
                .execute(new StringCallback()
                {
                    @Override
                    public void onSuccess(String body, Call call, Response response)
                    {
                        try
                        {
                            Gson gson = new Gson();
                            // A body that fails to parse, or any exception in handleSuccess, is
                            // only printed, and the grid keeps its previous contents.
                            GetHospitalResult result = gson.fromJson(body, GetHospitalResult.class);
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
                        // HTTP 422 carries a server-side validation response, whose body is passed
                        // to ExceptionUtil.
                        if (response.code() == 422)
                        {
                            ExceptionUtil.handleCustomResponse(getActivity(), body);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e)
                    {
                        super.onError(call, response, e);
                        ExceptionUtil.handleException(getContext(), e);
                    }
                });
    }

    private void handleSuccess(GetHospitalResult result)
    {
        adapterList.clear();
        // hList is appended to, not cleared; getData runs only when the view is first created.
        hList.addAll(result.getData());
        adapterList.addAll(hList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (!hidden)
        {
            // Each time the fragment is shown again, the label is re-read from the stored user's
            // default hospital.
            tvName.setText("当前医院：" +
                           CommonUtil.getLocalUserBean(getActivity()).getDefault_hospital()
                                   .getName());
        }
    }

    private void setView()
    {
        tvName.setText("当前医院：" +
                       CommonUtil.getLocalUserBean(getActivity()).getDefault_hospital().getName());
        adapterList.addAll(hList);
        adapter = new HospitalGridAdapter(getActivity(), adapterList, true);
        // Two columns, with 10dp spacing applied by the item decoration.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        rvMain.setLayoutManager(layoutManager);
        rvMain.addItemDecoration(
                new GridRecyclerItemDecoration(DensityUtil.dp2px(10), DensityUtil.dp2px(10), 0));
        rvMain.setAdapter(adapter);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                String searchMsg = etSearch.getText().toString().trim();
                // Whitespace-only input counts as empty: all hospitals are restored, and false is
                // returned so the editor action is not consumed.
                if (TextUtils.isEmpty(etSearch.getText().toString()) ||
                    searchMsg.length() == 0)
                {
                    search("");
                    return false;
                }
                search(searchMsg);
                return true;
            }
        });
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    public void onViewClicked(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_address:
                Intent intent = new Intent(getContext(), MeituanSelectCityActivity.class);
                intent.putExtra("city", tvAddress.getText().toString());
                // Request code 2 is checked in onActivityResult; because the activity starts the
                // picker, the result reaches this fragment only if the activity passes it on.
                getActivity().startActivityForResult(intent, 2);
                break;
            // No action is taken for this id.
            case R.id.tv_extra:
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful pick with request code 2 changes the address text; a null result
        // intent leaves it unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 2)
        {
            if (data != null)
            {
                tvAddress.setText(data.getStringExtra("city"));
            }
        }
    }

    private void checkPermission()
    {
    }

    private void initLocation()
    {
    }

    public void doLocation()
    {
    }
}
