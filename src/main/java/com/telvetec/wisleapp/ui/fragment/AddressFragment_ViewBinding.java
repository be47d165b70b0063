/*
 * Connects AddressFragment's view fields and click handler to the views of a given root, following
 * ButterKnife's binding pattern. The constructor looks up each required id, casts it to the field
 * type and routes clicks on tv_address and tv_extra to onViewClicked. unbind reverses every step.
 * A missing id or a wrong view type throws at bind time, with the description string naming the
 * field or method involved.
 */
package com.telvetec.wisleapp.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telvetec.wisleapp.R;

public class AddressFragment_ViewBinding<T extends AddressFragment> implements Unbinder
{
    protected T target;

    /**
     * Kept so that unbind can remove the listener set here.
     */
    private View tvAddressView;

    private View tvExtraView;

    public AddressFragment_ViewBinding(final T target, View source)
    {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.tv_address, "field 'tvAddress' and method 'onViewClicked'");
        target.tvAddress = Utils.castView(view, R.id.tv_address, "field 'tvAddress'", TextView.class);
        tvAddressView = view;
        // ButterKnife's debouncing listener filters rapid repeat clicks before calling
        // onViewClicked with the clicked view.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onViewClicked(p0);
            }
        });
        target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
        target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", LinearLayout.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.rvMain = Utils.findRequiredViewAsType(source, R.id.rv_main, "field 'rvMain'", RecyclerView.class);
        // tv_extra has no field on the fragment, only this click binding.
        view = Utils.findRequiredView(source, R.id.tv_extra, "method 'onViewClicked'");
        tvExtraView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind()
    {
        T target = this.target;
        // A second unbind throws, because target is cleared at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvAddress = null;
        target.etSearch = null;
        target.rlTitle = null;
        target.tvName = null;
        target.rvMain = null;

        tvAddressView.setOnClickListener(null);
        tvAddressView = null;

        tvExtraView.setOnClickListener(null);
        tvExtraView = null;

        this.target = null;
    }
}
