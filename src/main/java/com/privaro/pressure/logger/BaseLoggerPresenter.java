/*
 * Base presenter for Logger screens: it hands the view to the shared base presenter and gives it a
 * new LoggerInteractorImpl as its interactor.
 */
package com.privaro.pressure.logger;

import com.privaro.pressure.base.AbstractBasePresenter;
import com.privaro.pressure.logger.interfaces.LoggerView;

/*
 * BaseLoggerPresenter
 */
public abstract class BaseLoggerPresenter
        extends AbstractBasePresenter {

    protected BaseLoggerPresenter(LoggerView view) {
        super(view);

        mInteractor = new LoggerInteractorImpl();
    }
}
