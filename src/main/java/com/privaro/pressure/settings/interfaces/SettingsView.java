/*
 * Operations the presenter drives on the settings screen: showing the menu, opening dialogs,
 * updating row text and moving to another fragment.
 */
package com.privaro.pressure.settings.interfaces;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.List;

public interface SettingsView {
    void showSettings(List<String> settingsMenuList);
    void showModeChangeDialog(String msg);
    void showLanguageChangeDialog(int itemChecked);
    void setFetchedData(String title, String data);
    Context getContext();
    void openNextScreen(Fragment fragment);
}
