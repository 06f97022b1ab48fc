/*
 * Connects the list and version label fields of SettingsFragment to the views of its layout when
 * constructed, and clears them on unbind. The binding holds the fragment until unbind. unbind may
 * run only once: a second call throws because the target is already cleared.
 */
package com.privaro.pressure.settings;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privaro.pressure.R;

/**
 * Binds the settings list and the version label; unbind clears both.
 */
public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    this.target = target;

    // Throws if fragment_pressure_settings lacks either view.
    target.mSettingsList = Utils.findRequiredViewAsType(source, R.id.list_view_settings, "field 'mSettingsList'", ListView.class);
    target.mAppVersionLabel = Utils.findRequiredViewAsType(source, R.id.app_version_label, "field 'mAppVersionLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated call is detected.
    this.target = null;

    target.mSettingsList = null;
    target.mAppVersionLabel = null;
  }
}
