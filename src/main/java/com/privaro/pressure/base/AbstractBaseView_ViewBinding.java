/*
 * ButterKnife binding for the shared base layout: the constructor fills AbstractBaseView's view
 * fields from source and wires the readout button to readNfcData, and unbind reverses both. The
 * button is also kept in readoutButtonView, so unbind can detach its listener after the target's
 * fields are nulled. unbind may run only once, because the target is cleared first and a second
 * call throws.
 */
package com.privaro.pressure.base;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privaro.pressure.R;

/**
 * Binds the shared screen layout and the readout click handler. Screens' bindings extend it and
 * clear their own fields before calling super.unbind().
 */
public class AbstractBaseView_ViewBinding implements Unbinder {
  private AbstractBaseView target;

  /**
   * Kept apart from target.mReadout, so the listener can still be removed after that field has
   * been nulled.
   */
  private View readoutButtonView;

  public AbstractBaseView_ViewBinding(final AbstractBaseView target, View source) {
    this.target = target;

    View view;
    target.mErrorCoordinator = Utils.findRequiredView(source, R.id.error_holder, "field 'mErrorCoordinator'");
    // The message names both the field and the click method, so an error for a missing button
    // reports both of its uses.
    view = Utils.findRequiredView(source, R.id.button_readout, "field 'mReadout' and method 'readNfcData'");
    // castView throws when the view with this id is not a Button.
    target.mReadout = Utils.castView(view, R.id.button_readout, "field 'mReadout'", Button.class);
    readoutButtonView = view;
    // Debounced, so a double tap queues one readout.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.readNfcData();
      }
    });
    // Required here: subclasses set its visibility, and ParametersFragment adds its click.
    target.mWrite = Utils.findRequiredViewAsType(source, R.id.button_write, "field 'mWrite'", Button.class);
    target.mActionList = Utils.findRequiredViewAsType(source, R.id.expandable_action_set, "field 'mActionList'", ExpandableListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AbstractBaseView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // These nulls are what the null checks in AbstractBaseView detect after the view is gone.
    target.mErrorCoordinator = null;
    target.mReadout = null;
    target.mWrite = null;
    target.mActionList = null;

    // Removing the listener drops the click handler's reference to the target.
    readoutButtonView.setOnClickListener(null);
    readoutButtonView = null;
  }
}
