/*
 * Copies a toggle's state into AppSettings.showPersianMeaning and persists it under
 * RefShowPersianMeaning, so the choice is kept across launches.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.widget.CompoundButton;

import util.AppSettings;

public final class PersianMeaningSaveListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        AppSettings.showPersianMeaning = checked;
        BaseActivity.prefsEditor.putBoolean("RefShowPersianMeaning", checked).commit();
    }
}
