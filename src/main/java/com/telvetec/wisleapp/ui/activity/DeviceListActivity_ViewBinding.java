/*
 * Connects DeviceListActivity to its layout. The constructor looks up each required view by id,
 * casts it to the field's type and writes it into the activity, then attaches a debounced click
 * listener on the back icon that calls onViewClicked. unbind reverses this: it nulls the same
 * fields, removes the click listener and drops the target, so a second call throws.
 */
package com.telvetec.wisleapp.ui.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.ui.view.SwitchButton;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class DeviceListActivity_ViewBinding<T extends DeviceListActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the back icon's listener.
   */
  private View view2131296389;

  @UiThread
  public DeviceListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The quoted field name is used in the error raised when the id is missing or the view has
    // another type.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivStatus = Utils.findRequiredViewAsType(source, R.id.iv_status, "field 'ivStatus'", ImageView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.tvMainName = Utils.findRequiredViewAsType(source, R.id.tv_main_name, "field 'tvMainName'", TextView.class);
    target.sbStatus = Utils.findRequiredViewAsType(source, R.id.sb_status, "field 'sbStatus'", SwitchButton.class);
    target.rvMain = Utils.findRequiredViewAsType(source, R.id.rv_main, "field 'rvMain'", RecyclerView.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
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
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.ivStatus = null;
    target.tvStatus = null;
    target.tvMainName = null;
    target.sbStatus = null;
    target.rvMain = null;
    target.rlTitle = null;
    target.refreshLayout = null;

    view2131296389.setOnClickListener(null);
    view2131296389 = null;

    this.target = null;
  }
}
