/*
 * Binds DeviceTypeFragment's title layout, grid and hospital label to views found in a given root,
 * following the ButterKnife binding pattern. Debounced clicks on tv_extra are sent to
 * onViewClicked. A missing id or a wrong view type throws in the constructor. unbind nulls the
 * fields, removes the listener set here and clears target, so a second call throws
 * IllegalStateException.
 */
package com.telvetec.wisleapp.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telvetec.wisleapp.R;

public class DeviceTypeFragment_ViewBinding<T extends DeviceTypeFragment> implements Unbinder
{
    protected T target;

    /**
     * Kept only so that unbind can detach the click listener.
     */
    private View tvExtraView;

    public DeviceTypeFragment_ViewBinding(final T target, View source)
    {
        this.target = target;

        target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
        target.rvMain = Utils.findRequiredViewAsType(source, R.id.rv_main, "field 'rvMain'", RecyclerView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.tv_extra, "method 'onViewClicked'");
        tvExtraView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind()
    {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.rlTitle = null;
        target.rvMain = null;
        target.tvName = null;

        tvExtraView.setOnClickListener(null);
        tvExtraView = null;

        this.target = null;
    }
}
