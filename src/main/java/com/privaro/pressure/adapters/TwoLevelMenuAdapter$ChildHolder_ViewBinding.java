/*
 * Fills a ChildHolder's three text views by id from an inflated row and clears them again on
 * unbind. The constructor assigns each field straight into the target. unbind nulls the fields and
 * can run only once per binding.
 */
package com.privaro.pressure.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privaro.pressure.R;

public class TwoLevelMenuAdapter$ChildHolder_ViewBinding implements Unbinder {
  private TwoLevelMenuAdapter.ChildHolder target;

  public TwoLevelMenuAdapter$ChildHolder_ViewBinding(TwoLevelMenuAdapter.ChildHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or is not a TextView. The quoted field
    // name is used in that error message.
    target.mText = Utils.findRequiredViewAsType(source, R.id.text_view_item, "field 'mText'", TextView.class);
    target.mValueText = Utils.findRequiredViewAsType(source, R.id.text_view_item_value, "field 'mValueText'", TextView.class);
    target.mFileNameText = Utils.findRequiredViewAsType(source, R.id.text_view_medium, "field 'mFileNameText'", TextView.class);
  }

  @Override
  public void unbind() {
    TwoLevelMenuAdapter.ChildHolder target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mText = null;
    target.mValueText = null;
    target.mFileNameText = null;
  }
}
