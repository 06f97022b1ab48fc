/*
 * Receives the screen's setup, row clicks and dialog results from the view.
 */
package com.privaro.pressure.settings.interfaces;

import android.content.Context;

public interface SettingsPresenter {
    void bind(Context context);
    void itemClick(int position);
    void dialogItemClick(int resultCode, int requestCode);
}
