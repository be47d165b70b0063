/*
 * Binds the four DialView fields of AirQualityFragment to views found in a given root, following
 * the ButterKnife binding pattern. Each id is required, so a missing view or a view of another
 * type throws. unbind nulls the fields and the target, and a second call throws
 * IllegalStateException.
 */
package com.telvetec.wisleapp.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.ui.view.DialView;

public class AirQualityFragment_ViewBinding<T extends AirQualityFragment> implements Unbinder
{
    protected T target;

    public AirQualityFragment_ViewBinding(T target, View source)
    {
        this.target = target;

        // The description string is used in the error message if this lookup fails.
        target.dialview1 = Utils.findRequiredViewAsType(source, R.id.dialview1, "field 'dialview1'", DialView.class);
        target.dialview2 = Utils.findRequiredViewAsType(source, R.id.dialview2, "field 'dialview2'", DialView.class);
        target.dialview3 = Utils.findRequiredViewAsType(source, R.id.dialview3, "field 'dialview3'", DialView.class);
        target.dialview4 = Utils.findRequiredViewAsType(source, R.id.dialview4, "field 'dialview4'", DialView.class);
    }

    @Override
    public void unbind()
    {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.dialview1 = null;
        target.dialview2 = null;
        target.dialview3 = null;
        target.dialview4 = null;

        this.target = null;
    }
}
