/*
 * Lists the display mode choices as ChoiceItem entries with a label resource and an integer code
 * from 0 to 7. valueOf(int) turns a code back into its entry and rejects unknown codes instead of
 * falling back to a default.
 */
package com.privaro.pressure.types;

import android.content.Context;

import com.privaro.pressure.R;
import com.privaro.pressure.adjustment.interfaces.ChoiceItem;

import java.security.InvalidParameterException;

public enum DisplayType implements ChoiceItem {
    ACTUAL(R.string.dis_act, 0),
    LOWEST(R.string.dis_low, 1),
    HIGHEST(R.string.dis_high, 2),
    OFF(R.string.dis_off, 3),
    DEC1LESS(R.string.dis_1_less_deс, 4),
    DEC2LESS(R.string.dis_2_less_deс, 5),
    DEC3LESS(R.string.dis_3_less_deс, 6),
    TEMP(R.string.dis_temp, 7);

    private final int resourceId;
    private final int value;

    DisplayType(int resourceId, int value) {
        this.resourceId = resourceId;
        this.value = value;
    }

    @Override
    public String getStringRepresentation(Context context) {
        return context.getString(resourceId);
    }

    @Override
    public int getValue() {
        return value;
    }


    /**
     * Scans values() in order; for example 3 returns OFF, while 8 or -1 match nothing and throw
     * InvalidParameterException, an unchecked exception, so callers passing raw codes must
     * validate them first or catch it.
     */
    public static DisplayType valueOf(int value) {
        for (DisplayType type : DisplayType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        throw new InvalidParameterException();
    }


}
