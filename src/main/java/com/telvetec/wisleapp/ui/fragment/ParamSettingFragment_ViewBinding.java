/*
 * Binds ParamSettingFragment's view fields from an inflated source view and routes fourteen click
 * targets to its onViewClicked. unbind undoes all of it. The constructor must run on the
 * fragment's view before any bound field is used. unbind may run only once, since the target is
 * cleared at its end and a second call throws. clickViews keeps the bound click views so that
 * unbind can remove their listeners.
 */
package com.telvetec.wisleapp.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telvetec.wisleapp.R;

/**
 * Written by hand for ParamSettingFragment's @BindView fields and its @OnClick method, as the
 * annotation processor would: every view is required, and each clickable view routes to
 * onViewClicked.
 */
public class ParamSettingFragment_ViewBinding<T extends ParamSettingFragment> implements Unbinder {
  /**
   * Every id listed here must exist in the layout, because findRequiredView throws for a missing
   * one. The five photo ids are bound both as fields and as click targets.
   */
  private static final int[] CLICK_IDS = {R.id.iv_photo1, R.id.iv_photo2, R.id.iv_photo3, R.id.iv_photo4,
      R.id.iv_photo5, R.id.iv_add, R.id.iv_minus, R.id.view_bg, R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4,
      R.id.ll_5, R.id.tv_save};

  protected T target;

  /**
   * Same length as CLICK_IDS, so slot i of both arrays always refers to the same view.
   */
  private View[] clickViews = new View[CLICK_IDS.length];

  public ParamSettingFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing or the view is not of the given class, and the
    // quoted field name appears in the message.
    target.tvRate1 = Utils.findRequiredViewAsType(source, R.id.tv_rate1, "field 'tvRate1'", TextView.class);
    target.ivPhoto1 = Utils.findRequiredViewAsType(source, R.id.iv_photo1, "field 'ivPhoto1'", ImageView.class);
    target.tvRate2 = Utils.findRequiredViewAsType(source, R.id.tv_rate2, "field 'tvRate2'", TextView.class);
    target.ivPhoto2 = Utils.findRequiredViewAsType(source, R.id.iv_photo2, "field 'ivPhoto2'", ImageView.class);
    target.tvRate3 = Utils.findRequiredViewAsType(source, R.id.tv_rate3, "field 'tvRate3'", TextView.class);
    target.ivPhoto3 = Utils.findRequiredViewAsType(source, R.id.iv_photo3, "field 'ivPhoto3'", ImageView.class);
    target.tvRate4 = Utils.findRequiredViewAsType(source, R.id.tv_rate4, "field 'tvRate4'", TextView.class);
    target.ivPhoto4 = Utils.findRequiredViewAsType(source, R.id.iv_photo4, "field 'ivPhoto4'", ImageView.class);
    target.tvRate5 = Utils.findRequiredViewAsType(source, R.id.tv_rate5, "field 'tvRate5'", TextView.class);
    target.ivPhoto5 = Utils.findRequiredViewAsType(source, R.id.iv_photo5, "field 'ivPhoto5'", ImageView.class);
    target.tvRate = Utils.findRequiredViewAsType(source, R.id.tv_rate, "field 'tvRate'", TextView.class);
    target.seekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekbar'", SeekBar.class);
    target.llSetting = Utils.findRequiredViewAsType(source, R.id.ll_setting, "field 'llSetting'", LinearLayout.class);
    for (int i = 0; i < CLICK_IDS.length; i++) {
      View view = Utils.findRequiredView(source, CLICK_IDS[i], "method 'onViewClicked'");
      clickViews[i] = view;
      // The debouncing listener drops a repeat click that comes before the main thread runs its
      // re-enable post, so a fast double tap reaches onViewClicked once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          // The clicked view is passed on so that onViewClicked can tell the fourteen targets
          // apart by id.
          target.onViewClicked(p0);
        }
      });
    }
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target is the only marker that unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvRate1 = null;
    target.ivPhoto1 = null;
    target.tvRate2 = null;
    target.ivPhoto2 = null;
    target.tvRate3 = null;
    target.ivPhoto3 = null;
    target.tvRate4 = null;
    target.ivPhoto4 = null;
    target.tvRate5 = null;
    target.ivPhoto5 = null;
    target.tvRate = null;
    target.seekbar = null;
    target.llSetting = null;

    // Removing the listeners stops the views from keeping the fragment reachable through the
    // anonymous listeners. The slots are then emptied.
    for (int i = 0; i < clickViews.length; i++) {
      clickViews[i].setOnClickListener(null);
      clickViews[i] = null;
    }

    // Cleared last, so a failure above leaves the binding still marked as bound.
    this.target = null;
  }
}
