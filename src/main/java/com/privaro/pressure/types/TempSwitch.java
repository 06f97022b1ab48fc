/*
 * Lists the temperature switch choices as ChoiceItem entries, each carrying a full label resource,
 * a short label resource and an integer code: 0 for INACTIVE, 1 for SP1 and 2 for SP2. The type
 * also holds two shared default strings, defaultSpValue and defaultRpValue.
 */
package com.privaro.pressure.types;

import android.content.Context;

import com.privaro.pressure.R;
import com.privaro.pressure.adjustment.interfaces.ChoiceItem;

public enum TempSwitch implements ChoiceItem {
    INACTIVE(R.string.t_switch_inactive, R.string.t_switch_inactive_short, 0),
    SP1(R.string.t_switch_sp1, R.string.t_switch_sp1_short, 1),
    SP2(R.string.t_switch_sp2, R.string.t_switch_sp2_short, 2);

    /**
     * These defaults are kept as strings rather than numbers, and they belong to the enum type,
     * not to any one constant.
     */
    public static final String defaultSpValue = "50";
    public static final String defaultRpValue = "5";

    private final int resourceId;
    private final int shortNameId;
    private final int value;

    TempSwitch(int resourceId, int shortNameId, int value) {
        this.resourceId = resourceId;
        this.shortNameId = shortNameId;
        this.value = value;
    }

    @Override
    public String getStringRepresentation(Context context) {
        return context.getString(resourceId);
    }

    /**
     * Works like getStringRepresentation but resolves the short label resource.
     */
    public String getShortName(Context context) {
        return context.getString(shortNameId);
    }

    @Override
    public int getValue() {
        return value;
    }
}
