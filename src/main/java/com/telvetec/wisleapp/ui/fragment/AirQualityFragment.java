/*
 * Shows four dial views with fixed values, which are set on the bound views right after inflation.
 * Binding happens in onCreateView and is undone in onDestroyView, so the dial fields are only
 * valid between those two calls.
 */
package com.telvetec.wisleapp.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.base.BaseFragment;
import com.telvetec.wisleapp.ui.view.DialView;

public class AirQualityFragment extends BaseFragment
{
    DialView dialview1;
    DialView dialview2;
    DialView dialview3;
    DialView dialview4;
    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_air_quality, null);
        unbinder = ButterKnife.bind(this, view);
        // Fixed angle and score values; each dial gets both before the view is returned.
        dialview1.targetAngle = 0.17333333333333334;
        dialview2.targetAngle = 0.02;
        dialview3.targetAngle = 0.1;
        dialview4.targetAngle = 0.02;
        dialview1.mCreditScore = 650;
        dialview2.mCreditScore = 400;
        dialview3.mCreditScore = 450;
        dialview4.mCreditScore = 400;
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        unbinder.unbind();
    }
}
