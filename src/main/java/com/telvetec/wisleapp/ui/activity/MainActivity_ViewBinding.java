/*
 * Binds MainActivity's views. The constructor looks up the pager, menu, address button and delete
 * label in the given view tree and routes the delete label's clicks to onViewClicked; unbind
 * undoes all of it. Each lookup is required, so a missing id fails at bind time instead of leaving
 * a null field.
 */
package com.telvetec.wisleapp.ui.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telvetec.wisleapp.R;
import com.telvetec.wisleapp.ui.view.NoScrollViewPager;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener after the activity's field is cleared.
   */
  private View tvDeleteView;

  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.vpContain = Utils.findRequiredViewAsType(source, R.id.vp_contain, "field 'vpContain'", NoScrollViewPager.class);
    target.rgMenu = Utils.findRequiredViewAsType(source, R.id.rg_menu, "field 'rgMenu'", RadioGroup.class);
    target.rbAddress = Utils.findRequiredViewAsType(source, R.id.rb_address, "field 'rbAddress'", RadioButton.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_delete, "field 'tvDelete' and method 'onViewClicked'");
    target.tvDelete = Utils.castView(view, R.id.tv_delete, "field 'tvDelete'", TextView.class);
    tvDeleteView = view;
    // The debouncing listener ignores further clicks until the current one has been dispatched, so
    // rapid taps reach onViewClicked once.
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
    // target is nulled at the end of the first call, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vpContain = null;
    target.rgMenu = null;
    target.rbAddress = null;
    target.tvDelete = null;

    // Removing the listener drops its reference to the activity, which the anonymous class holds
    // through target.
    tvDeleteView.setOnClickListener(null);
    tvDeleteView = null;

    this.target = null;
  }
}
