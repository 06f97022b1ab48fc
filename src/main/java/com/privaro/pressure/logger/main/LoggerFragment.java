/*
 * Builds the logger home screen on the layout of BaseLoggerFragment: once the base class inflates
 * it, a LoggerPresenterImpl is attached and the readout and write buttons are hidden, leaving only
 * the menu of live data and saved logs.
 */
package com.privaro.pressure.logger.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privaro.pressure.logger.BaseLoggerFragment;

/*
 * LoggerFragment
 *
 * Logger home: the live data and the saved logs. It shows only the menu, so the buttons are hidden.
 */
public class LoggerFragment extends BaseLoggerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);

        // Attaching presenter
        mPresenter = new LoggerPresenterImpl(this);

        // Remove unwanted views
        mReadout.setVisibility(View.GONE);
        mWrite.setVisibility(View.GONE);

        return layout;
    }
}
