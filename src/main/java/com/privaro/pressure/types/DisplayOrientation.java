/*
 * Offers the two display orientation choices as ChoiceItem entries, each with a label resource and
 * an integer code, 0 for NORMAL and 1 for REVERSE.
 */
package com.privaro.pressure.types;

import android.content.Context;

import com.privaro.pressure.R;
import com.privaro.pressure.adjustment.interfaces.ChoiceItem;

public enum DisplayOrientation implements ChoiceItem {
    NORMAL(R.string.display_normal, 0),
    REVERSE(R.string.display_reverse, 1);

    private final int resourceId;
    private final int value;

    DisplayOrientation(int resourceId, int value) {
        this.resourceId = resourceId;
        this.value = value;
    }

    @Override
    public String getStringRepresentation(Context context) {
        // Resolves the label through the given Context on each call; nothing is cached.
        return context.getString(resourceId);
    }

    @Override
    public int getValue() {
        return value;
    }
}
