/*
 * Shows the license screen and reports the user's accept or decline choice to the hosting
 * activity. The host is captured in onAttach and must implement LicenseAcceptListener. ButterKnife
 * binds the buttons and their click handlers in onCreateView, and the stored Unbinder releases
 * them in onDestroyView. A click that arrives after onDetach finds no listener and does nothing.
 */
package com.privaro.pressure;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

public class LicenseFragment extends Fragment {

    public interface LicenseAcceptListener {
        void onLicenseAnswerReturned(boolean state);
    }

    /**
     * Holds the bindings made in onCreateView until onDestroyView releases them.
     */
    private Unbinder unbinder;

    @BindView(R.id.button_accept)
    protected Button mAccept;

    @BindView(R.id.button_decline)
    protected Button mDecline;

    private LicenseAcceptListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_license, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @OnClick(R.id.button_accept)
    public void acceptLicense() {
        if (mListener != null) {
            mListener.onLicenseAnswerReturned(true);
        }
    }

    @OnClick(R.id.button_decline)
    public void declineLicense() {
        if (mListener != null) {
            mListener.onLicenseAnswerReturned(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof LicenseAcceptListener) {
            mListener = (LicenseAcceptListener) context;
        } else {
            // Failing here makes a host that cannot receive the answer fail at attach time, so a
            // click is never silently ignored.
            throw new RuntimeException(context.toString() + " must implement LicenseAcceptListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a late click cannot reach the detached host; the null checks in both click
        // handlers depend on this.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
