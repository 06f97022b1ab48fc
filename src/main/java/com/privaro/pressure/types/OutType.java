/*
 * Lists the four output behaviours, hysteresis or window, each in a normally open or normally
 * closed form, as ChoiceItem entries with a label resource and an integer code from 0 to 3.
 */
package com.privaro.pressure.types;

import android.content.Context;

import com.privaro.pressure.R;
import com.privaro.pressure.adjustment.interfaces.ChoiceItem;

public enum OutType implements ChoiceItem {
    HYSTERESIS_NORMALLY_OPEN(R.string.ou_1_2_hysteresis_normally_open, 0),
    HYSTERESIS_NORMALLY_CLOSED(R.string.ou_1_2_hysteresis_normally_closed, 1),
    WINDOW_NORMALLY_OPEN(R.string.ou_1_2_window_normally_open, 2),
    WINDOW_NORMALLY_CLOSED(R.string.ou_1_2_window_normally_closed, 3);

    private final int resourceId;
    private final int value;

    OutType(int resourceId, int value) {
        this.resourceId = resourceId;
        this.value = value;
    }

    @Override
    public String getStringRepresentation(Context context) {
        return context.getString(resourceId);
    }

    @Override
    public int getValue() {
        // Codes are fixed in the constructor calls rather than taken from ordinal(), so reordering
        // the constants leaves each code unchanged.
        return value;
    }
}
