/*
 * Hosts the single content frame, navigation drawer and toolbar, and switches screens as fragments
 * inside that frame. The stored license flag decides the first screen: the license screen until
 * acceptance, then the adjustment screen. The flag also decides whether the drawer indicator
 * appears. Drawer selections, option clicks, permission results, dialog clicks and new intents go
 * to a presenter that receives this activity as its PressureMonitorView. Back presses close the
 * drawer first, then go to the current fragment if it handles back, and otherwise fall back to the
 * default behaviour.
 */
package com.privaro.pressure;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privaro.pressure.adjustment.interfaces.OnBackPressedListener;
import com.privaro.pressure.adjustment.main.AdjustmentFragment;
import com.privaro.pressure.base.AbstractBaseView;
import com.privaro.pressure.navigation.FunctionMenuCreator;
import com.privaro.pressure.navigation.PressureMonitorPresenter;
import com.privaro.pressure.navigation.PressureMonitorPresenterImpl;
import com.privaro.pressure.navigation.PressureMonitorView;
import com.privaro.pressure.util.LanguageUtils;

public class PressureMonitorActivity
        extends AppCompatActivity
        implements
        PressureMonitorView,
        FragmentManager.OnBackStackChangedListener,
        DialogInterface.OnClickListener,
        PopupMenu.OnMenuItemClickListener,
        LicenseFragment.LicenseAcceptListener {

    @BindView(R.id.drawer_layout)
    protected DrawerLayout mDrawerLayout;

    @BindView(R.id.nav_view)
    NavigationView mNavigationView;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.content_frame)
    View mContentFrame;

    /**
     * Read from preferences in onCreate and set to true on acceptance; it chooses the first screen
     * and gates the drawer indicator.
     */
    private boolean mIsLicenseAccepted;
    private PressureMonitorPresenter mPresenter;
    private ActionBarDrawerToggle mToggle;
    /**
     * Kept so onStop can dismiss the NFC alert if it is still showing.
     */
    private AlertDialog mAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mIsLicenseAccepted = prefs.getBoolean(Config.LICENSE_ACCEPT_KEY, false);

        setContentView(R.layout.activity_pressure_monitor);

        // Only on a fresh start: after recreation the fragment manager restores the previous
        // fragment, and a replace here would discard it.
        if (savedInstanceState == null) {
            if (mIsLicenseAccepted) {
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new AdjustmentFragment()).commit();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new LicenseFragment()).commit();
            }
        }

        // Binding must follow setContentView because the bound views come from that layout.
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);

        mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // Runs only after mToggle exists, since it configures the toggle.
        setBurgerButtonState();

        // With the drawer indicator disabled, the toolbar shows an up arrow, and clicking it runs
        // the same back logic as the back key.
        mToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Keeps the burger and up-arrow state in step whenever back-stack entries are added or
        // popped.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        mDrawerLayout.setDrawerListener(mToggle);
        mNavigationView.setNavigationItemSelectedListener(this);

        mPresenter = new PressureMonitorPresenterImpl(this);
        mNavigationView.inflateMenu(R.menu.activity_pressure_monitor_drawer);

        onNewIntent(getIntent());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources for this activity are then resolved against the context that LanguageUtils
        // returns.
        super.attachBaseContext(LanguageUtils.onAttach(newBase));
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public void onPause() {
        mPresenter.onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then lets a content fragment that implements
        // OnBackPressedListener handle it, and only then uses the default behaviour.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (f instanceof OnBackPressedListener) {
                ((OnBackPressedListener) f).onBackPressed();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pressure_monitor, menu);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        mPresenter.navigate(item);
        // The drawer always closes after a selection, whatever the presenter does; returning true
        // marks the item as selected.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void openScreen(Fragment fragment, boolean addToBackStack) {
        // Pops every entry down to and including the one named "main", if present, so the new
        // screen replaces the content without stacked history, unless the flag asks for an entry.
        getSupportFragmentManager().popBackStack(AbstractBaseView.BACK_STACK_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        // The entry gets the same tag, so the next openScreen pops it again and screens opened
        // this way do not pile up on the stack.
        if (addToBackStack) {
            ft.addToBackStack(AbstractBaseView.BACK_STACK_TAG);
        }
        ft.commit();
    }

    @Override
    public void showNFCDisabledAlert() {
        // Both buttons report to this activity's onClick, which passes the pressed button's code
        // to the presenter.
        mAlert = new AlertDialog.Builder(this, R.style.AppTheme_AlertDialog)
                .setMessage(R.string.alert_nfc_disabled_message)
                .setNegativeButton(android.R.string.ok, this)
                .setPositiveButton(R.string.action_settings, this)
                .show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackStackChanged() {
        setBurgerButtonState();
    }

    /**
     * The drawer indicator shows only when the license is accepted and the back stack is empty.
     * Any entry shows the up arrow instead. For example, accepted with count 0 gives the burger,
     * count 1 gives the up arrow, and not accepted with count 0 gives neither.
     */
    private void setBurgerButtonState() {
        int stackCount = getSupportFragmentManager().getBackStackEntryCount();
        mToggle.setDrawerIndicatorEnabled(mIsLicenseAccepted && stackCount == 0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(stackCount > 0);
        // syncState redraws the indicator after the flags above change.
        mToggle.syncState();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mPresenter.dialogClick(this, which);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        mPresenter.openOption(item);
        return true;
    }

    public void showFunctionMenu(View v) {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);

        // Only a content fragment implementing FunctionMenuCreator builds a menu; otherwise the
        // call does nothing.
        if (f instanceof FunctionMenuCreator) {
            ((FunctionMenuCreator) f).createFunctionMenu();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Intents reach the presenter only when the current content fragment is an
        // AbstractBaseView; otherwise, as on the license screen, they are ignored.
        if (f instanceof AbstractBaseView) {
            mPresenter.handleNewIntent(intent, getApplication(), (AbstractBaseView) f);
        }
    }

    public View getContentView() {
        return mContentFrame;
    }

    @Override
    public void onStop() {
        super.onStop();
        // mAlert stays null until the first alert, and a dialog already closed is left alone.
        if (mAlert != null && mAlert.isShowing()) {
            mAlert.dismiss();
        }
    }

    @Override
    public void onLicenseAnswerReturned(boolean state) {
        // Acceptance saves the flag with apply, which writes asynchronously, and then opens the
        // adjustment screen without a back-stack entry. The toggle is refreshed explicitly because
        // the back stack may not change, so onBackStackChanged might not fire.
        if (state) {
            mIsLicenseAccepted = true;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefs.edit().putBoolean(Config.LICENSE_ACCEPT_KEY, true).apply();

            openScreen(new AdjustmentFragment(), false);
            setBurgerButtonState();
        } else {
            // Declining closes the activity; the flag stays false, so the license screen appears
            // again on the next launch.
            finish();
        }
    }

    @Override
    public AppCompatActivity getContext() {
        return this;
    }
}
