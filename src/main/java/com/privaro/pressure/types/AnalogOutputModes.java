/*
 * Lists the analog output choices as ChoiceItem entries, each pairing a string resource for its
 * label with a fixed integer code from 0 to 2 that getValue returns.
 */
package com.privaro.pressure.types;

import android.content.Context;

import com.privaro.pressure.R;
import com.privaro.pressure.adjustment.interfaces.ChoiceItem;

public enum AnalogOutputModes implements ChoiceItem {
    MILLIAMPS(R.string.unit_measure_milliamps, 0),
    VOLTS(R.string.unit_measure_volts, 1),
    OFF(R.string.unit_measure_off, 2);

    private final int resourceId;
    private final int value;

    AnalogOutputModes(int resourceId, int value) {
        this.resourceId = resourceId;
        this.value = value;
    }

    @Override
    public String getStringRepresentation(Context context) {
        // The label is looked up on every call, so it follows the locale of the given Context.
        return context.getString(resourceId);
    }

    @Override
    public int getValue() {
        return value;
    }
}
