package com.privaro.pressure.adjustment.interfaces;

import android.content.Context;

/**
 * interface used to change value in dialog
 */
public interface ChoiceItem {
    /**
     * Value stored when this choice is picked; getStringRepresentation supplies the label.
     */
    int getValue();

    String getStringRepresentation(Context context);
}
