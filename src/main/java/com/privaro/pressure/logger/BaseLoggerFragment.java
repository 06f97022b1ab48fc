package com.privaro.pressure.logger;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.privaro.pressure.R;
import com.privaro.pressure.base.AbstractBaseView;
import com.privaro.pressure.logger.interfaces.LoggerView;

/*
 * BaseLoggerFragment
 *
 * Base UI class for Logger feature.
 */
public abstract class BaseLoggerFragment extends AbstractBaseView
        implements LoggerView {

    protected BaseLoggerFragment() {
    }

    /**
     * Sets the action bar title. The host activity must be an AppCompatActivity with a support
     * action bar, or the cast or setTitle fails.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Default title
        String title = getString(R.string.action_logger);

        // Title may be overridden through the fragment arguments
        Bundle args = getArguments();
        if (args != null) {
            // The default is also kept when "title" is present but mapped to null.
            title = args.getString("title", title);
        }

        // Change action bar title
        ActionBar actionBar = ((AppCompatActivity) mContext).getSupportActionBar();
        //noinspection ConstantConditions
        actionBar.setTitle(title);
    }
}
