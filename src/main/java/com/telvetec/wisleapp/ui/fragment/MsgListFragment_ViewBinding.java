/*
 * Connects MsgListFragment's fields to the views in its layout and sends clicks on tvExtra and
 * tvSetRead to onViewClicked. The constructor looks up each required view in source, casts it to
 * the field's type and assigns it to the target; the two clickable views get debouncing listeners
 * and are also kept in fields of their own. unbind reverses this: it nulls the target's view
 * fields, detaches both click listeners and drops the target, so a second call throws.
 */
package com.telvetec.wisleapp.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telvetec.wisleapp.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class MsgListFragment_ViewBinding<T extends MsgListFragment> implements Unbinder {
  protected T target;

  private View view2131296589;

  private View view2131296621;

  @UiThread
  public MsgListFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
    target.rvMain = Utils.findRequiredViewAsType(source, R.id.rv_main, "field 'rvMain'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    // The same lookup both fills tvExtra and attaches the click listener, and the view is kept so
    // unbind can detach that listener later.
    view = Utils.findRequiredView(source, R.id.tv_extra, "field 'tvExtra' and method 'onViewClicked'");
    target.tvExtra = Utils.castView(view, R.id.tv_extra, "field 'tvExtra'", TextView.class);
    view2131296589 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_set_read, "field 'tvSetRead' and method 'onViewClicked'");
    target.tvSetRead = Utils.castView(view, R.id.tv_set_read, "field 'tvSetRead'", TextView.class);
    view2131296621 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Clearing the target at the end makes this check reject a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.rlTitle = null;
    target.rvMain = null;
    target.refreshLayout = null;
    target.tvExtra = null;
    target.tvSetRead = null;

    // Removing the listeners drops their references to the fragment held by the views.
    view2131296589.setOnClickListener(null);
    view2131296589 = null;
    view2131296621.setOnClickListener(null);
    view2131296621 = null;

    this.target = null;
  }
}
