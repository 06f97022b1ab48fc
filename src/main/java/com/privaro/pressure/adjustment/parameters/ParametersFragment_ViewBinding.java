/*
 * Binds ParametersFragment's views: it finds the required save and write buttons, stores the save
 * button in mSave, and routes debounced clicks to saveCustomSet and writeNfcData. unbind clears
 * those listeners and references, then calls the parent unbind.
 */
package com.privaro.pressure.adjustment.parameters;

import android.view.View;
import android.widget.Button;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.privaro.pressure.R;
import com.privaro.pressure.base.AbstractBaseView_ViewBinding;

public final class ParametersFragment_ViewBinding extends AbstractBaseView_ViewBinding {
  private ParametersFragment target;

  private View saveButtonView;
  private View writeButtonView;

  public ParametersFragment_ViewBinding(final ParametersFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks button_save, naming the field and method in the
    // message.
    view = Utils.findRequiredView(source, R.id.button_save, "field 'mSave' and method 'saveCustomSet'");
    target.mSave = Utils.castView(view, R.id.button_save, "field 'mSave'", Button.class);
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveCustomSet();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_write, "method 'writeNfcData'");
    writeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.writeNfcData();
      }
    });
  }

  @Override
  public void unbind() {
    ParametersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind fails the null check and throws instead of
    // clearing twice.
    this.target = null;

    target.mSave = null;

    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    writeButtonView.setOnClickListener(null);
    writeButtonView = null;

    super.unbind();
  }
}
