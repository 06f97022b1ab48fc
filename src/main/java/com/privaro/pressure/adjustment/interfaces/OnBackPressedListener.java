/*
 * Lets a screen handle the back action itself, as ParametersFragment does.
 */
package com.privaro.pressure.adjustment.interfaces;

public interface OnBackPressedListener {
    void onBackPressed();
}
