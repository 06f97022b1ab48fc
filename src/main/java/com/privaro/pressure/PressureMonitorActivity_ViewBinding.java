/*
 * ButterKnife binding for PressureMonitorActivity: the constructor finds four views under the
 * source view and writes them straight into the activity's fields, and unbind nulls them again.
 * Binding must happen after the activity's content view is set, because the lookups search the
 * given root. unbind may run only once.
 */
package com.privaro.pressure;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the activity's drawer, navigation view, toolbar and content frame. ButterKnife.bind(Activity)
 * passes the window's decor view as the source.
 */
public class PressureMonitorActivity_ViewBinding implements Unbinder {
  private PressureMonitorActivity target;

  public PressureMonitorActivity_ViewBinding(PressureMonitorActivity target) {
    // The decor view is the window's root, so the search covers the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public PressureMonitorActivity_ViewBinding(PressureMonitorActivity target, View source) {
    this.target = target;

    // Each lookup throws if activity_pressure_monitor lacks the view or it has another type.
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'mNavigationView'", NavigationView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // Kept as a plain View, so any container type in the layout is accepted here.
    target.mContentFrame = Utils.findRequiredView(source, R.id.content_frame, "field 'mContentFrame'");
  }

  @Override
  public void unbind() {
    PressureMonitorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind fails at the check above instead
    // of nulling the fields again.
    this.target = null;

    target.mDrawerLayout = null;
    target.mNavigationView = null;
    target.mToolbar = null;
    target.mContentFrame = null;
  }
}
