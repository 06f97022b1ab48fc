/*
 * Checks the first start of the app: the license screen, what accepting and declining it do, and
 * that the drawer opens each main screen. The tests build on AppTestBase, so each one gets a fresh
 * activity with NFC on and the storage permission granted.
 */
package com.privaro.pressure;

import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;

import com.privaro.pressure.adjustment.main.AdjustmentFragment;
import com.privaro.pressure.logger.main.LoggerFragment;
import com.privaro.pressure.manuals.ManualsFragment;
import com.privaro.pressure.settings.SettingsFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTestBase {

    @Test
    public void acceptOpensTheHomeScreenAndIsRemembered() {
        start();
        assertTrue(screen() instanceof LicenseFragment);

        click(R.id.button_accept);

        assertTrue(screen() instanceof AdjustmentFragment);
        // The home screen lists three action sets, with the working set first.
        assertEquals(3, list().getExpandableListAdapter().getGroupCount());
        assertEquals("Working set", list().getExpandableListAdapter().getGroup(0));

        // Ends this activity and builds a new one. The license screen is skipped because the
        // acceptance was stored.
        mController.pause().stop().destroy();
        start();
        assertTrue(screen() instanceof AdjustmentFragment);
    }

    @Test
    public void declineClosesAndStoresNothing() {
        start();
        click(R.id.button_decline);

        assertTrue(mActivity.isFinishing());
        // Declining stores no answer, so the license shows again on the next start.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).contains(com.privaro.pressure.Config.LICENSE_ACCEPT_KEY));
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        // The license is accepted before start, so the home screen with the drawer opens straight
        // away.
        acceptLicense();
        start();
        NavigationView nav = mActivity.findViewById(R.id.nav_view);
        Class<?>[] screens = {AdjustmentFragment.class, LoggerFragment.class, SettingsFragment.class, ManualsFragment.class};
        int[] ids = {R.id.nav_parameters, R.id.nav_logger, R.id.nav_settings, R.id.nav_manual};
        for (int i = 0; i < ids.length; i++) {
            MenuItem item = nav.getMenu().findItem(ids[i]);
            // Selected through the activity's listener directly, without opening the drawer.
            mActivity.onNavigationItemSelected(item);
            idle();
            assertTrue(screens[i].isInstance(screen()));
        }
    }
}
