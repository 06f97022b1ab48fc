/*
 * Assigns a GroupHolder's title text and arrow image by id from an inflated group row, and nulls
 * both on unbind. The second unbind call throws because target is already cleared. Each lookup
 * fails if the id is missing or has the wrong view type.
 */
package com.privaro.pressure.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.privaro.pressure.R;

public class TwoLevelMenuAdapter$GroupHolder_ViewBinding implements Unbinder {
  private TwoLevelMenuAdapter.GroupHolder target;

  public TwoLevelMenuAdapter$GroupHolder_ViewBinding(TwoLevelMenuAdapter.GroupHolder target,
      View source) {
    this.target = target;

    target.mText = Utils.findRequiredViewAsType(source, R.id.text_view_group, "field 'mText'", TextView.class);
    target.mGroupIndicator = Utils.findRequiredViewAsType(source, R.id.image_view_group, "field 'mGroupIndicator'", ImageView.class);
  }

  @Override
  public void unbind() {
    TwoLevelMenuAdapter.GroupHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mText = null;
    target.mGroupIndicator = null;
  }
}
