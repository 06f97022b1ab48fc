/*
 * Builds the logger's function menu on the layout of BaseLoggerFragment: after the base class
 * inflates it, a FunctionsPresenterImpl is attached and the readout and write buttons are hidden.
 * Activity results reach the presenter only after the base class has handled them. The presenter
 * must therefore be attached in onCreateView before any result arrives.
 */
package com.privaro.pressure.logger.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privaro.pressure.logger.BaseLoggerFragment;

/*
 * FunctionsFragment
 *
 * Function menu of the logger screens, for the live log or the saved log named by "log".
 */
public class FunctionsFragment extends BaseLoggerFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);

        // Attaching presenter
        mPresenter = new FunctionsPresenterImpl(this);

        // Remove unwanted views
        mReadout.setVisibility(View.GONE);
        mWrite.setVisibility(View.GONE);

        return layout;
    }

    /**
     * The send chooser and the export file picker report here; the presenter tells them apart by
     * request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after the base class, so the presenter is the last to see the result.
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }
}
