/*
 * Adjustment presenter contract: the base presenter calls plus a data upload.
 */
package com.privaro.pressure.adjustment.interfaces;

import com.privaro.pressure.base.interfaces.BasePresenter;

public interface AdjustmentPresenter extends BasePresenter {
    void uploadData();
}
