/*
 * Connects DeviceLogActivity to its layout. The constructor finds each required view by id, casts
 * it and writes it into the activity's fields, and sets a debounced click listener on the back
 * icon that calls onViewClicked. unbind nulls those fields, removes that listener and clears the
 * target; calling it twice throws IllegalStateException.
 */
package com.telvetec.wisleapp.ui.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.ui.view.StringScrollPicker;

public class DeviceLogActivity_ViewBinding<T extends DeviceLogActivity> implements Unbinder {
  protected T target;

  /**
   * Held so unbind can detach the back icon's listener.
   */
  private View view2131296389;

  @UiThread
  public DeviceLogActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    target.tvValue = Utils.findRequiredViewAsType(source, R.id.tv_value, "field 'tvValue'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.rvLog = Utils.findRequiredViewAsType(source, R.id.rv_log, "field 'rvLog'", RecyclerView.class);
    target.ssp = Utils.findRequiredViewAsType(source, R.id.ssp, "field 'ssp'", StringScrollPicker.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    view2131296389 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rlTitle = null;
    target.tvValue = null;
    target.tvName = null;
    target.tvDate = null;
    target.rvLog = null;
    target.ssp = null;

    view2131296389.setOnClickListener(null);
    view2131296389 = null;

    this.target = null;
  }
}
