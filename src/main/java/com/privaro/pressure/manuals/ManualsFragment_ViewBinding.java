/*
 * ButterKnife binding that fills ManualsFragment.mSettingsList from the inflated view and clears
 * it on unbind.
 */
package com.privaro.pressure.manuals;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privaro.pressure.R;

public class ManualsFragment_ViewBinding implements Unbinder {
  private ManualsFragment target;

  public ManualsFragment_ViewBinding(ManualsFragment target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id.
    target.mSettingsList = Utils.findRequiredViewAsType(source, R.id.list_view_settings, "field 'mSettingsList'", ListView.class);
  }

  @Override
  public void unbind() {
    ManualsFragment target = this.target;
    // unbind may run only once. A second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSettingsList = null;
  }
}
