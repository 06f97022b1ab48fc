/*
 * Lets a screen save, discard or test for unsaved custom-set changes.
 */
package com.privaro.pressure.adjustment.interfaces;

public interface ParametersPresenter {
    void saveCustomSet();

    boolean isSetChanged();

    void cancelCustomSetChanges();
}
