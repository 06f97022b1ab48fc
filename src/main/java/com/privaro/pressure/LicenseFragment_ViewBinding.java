/*
 * Binds LicenseFragment's two buttons from a root view. Each button is looked up, cast to Button,
 * stored in the fragment's field and given a debouncing click listener that calls the matching
 * accept or decline method. unbind undoes all of this once, and a second call throws
 * IllegalStateException.
 */
package com.privaro.pressure;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LicenseFragment_ViewBinding implements Unbinder {
  private LicenseFragment target;

  private View acceptButtonView;
  private View declineButtonView;

  public LicenseFragment_ViewBinding(final LicenseFragment target, View source) {
    this.target = target;

    // The quoted text names the field and method in the error raised when the id is absent from
    // the layout.
    acceptButtonView = Utils.findRequiredView(source, R.id.button_accept, "field 'mAccept' and method 'acceptLicense'");
    target.mAccept = Utils.castView(acceptButtonView, R.id.button_accept, "field 'mAccept'", Button.class);
    acceptButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.acceptLicense();
      }
    });
    declineButtonView = Utils.findRequiredView(source, R.id.button_decline, "field 'mDecline' and method 'declineLicense'");
    target.mDecline = Utils.castView(declineButtonView, R.id.button_decline, "field 'mDecline'", Button.class);
    declineButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.declineLicense();
      }
    });
  }

  @Override
  public void unbind() {
    LicenseFragment target = this.target;
    // target is set to null before anything else, so a repeated unbind is detected by this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAccept = null;
    target.mDecline = null;

    // Clearing the listeners stops the views from keeping the fragment reachable through the
    // anonymous classes.
    acceptButtonView.setOnClickListener(null);
    acceptButtonView = null;
    declineButtonView.setOnClickListener(null);
    declineButtonView = null;
  }
}
