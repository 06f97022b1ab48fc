/*
 * Base presenter for the adjustment screens. It hands the view to AbstractBasePresenter, and every
 * subclass gets a new AdjustmentInteractorImpl as its interactor.
 */
package com.privaro.pressure.adjustment;

import com.privaro.pressure.adjustment.interfaces.AdjustmentPresenter;
import com.privaro.pressure.adjustment.interfaces.AdjustmentView;
import com.privaro.pressure.base.AbstractBasePresenter;

public abstract class BaseAdjustmentPresenter extends AbstractBasePresenter implements AdjustmentPresenter {
    protected BaseAdjustmentPresenter(AdjustmentView baseAdjustmentView) {
        super(baseAdjustmentView);
        // Set after super() so the interactor is in place before any subclass constructor body
        // runs.
        mInteractor = new AdjustmentInteractorImpl();
    }

    @Override
    public void uploadData() {

    }
}
