/*
 * Lists the display refresh rate choices as ChoiceItem entries, pairing each with a label resource
 * and an integer code from 0 for RATE_1HZ up to 3 for RATE_10HZ.
 */
package com.privaro.pressure.types;

import android.content.Context;

import com.privaro.pressure.R;
import com.privaro.pressure.adjustment.interfaces.ChoiceItem;

public enum DisplayUpdateRate implements ChoiceItem {
    RATE_1HZ(R.string.dupd_slowest, 0),
    RATE_2HZ(R.string.dupd_slow, 1),
    RATE_5HZ(R.string.dupd_fast, 2),
    RATE_10HZ(R.string.dupd_fastest, 3);

    private final int resourceId;
    private final int value;

    DisplayUpdateRate(int resourceId, int value) {
        this.resourceId = resourceId;
        this.value = value;
    }

    @Override
    public String getStringRepresentation(Context context) {
        // The label comes from the Context's resources on every call, so no Context is held by the
        // enum.
        return context.getString(resourceId);
    }

    @Override
    public int getValue() {
        return value;
    }
}
