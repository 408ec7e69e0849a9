/*
 * Keeps the in-memory setting and the saved preference in step. Each toggle updates AppSettings
 * and writes the value at once with commit.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.widget.CompoundButton;

import util.AppSettings;

public final class EnglishMeaningListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        AppSettings.showEnglishMeaning = checked;
        BaseActivity.prefsEditor.putBoolean("RefShowEnglishMeaning", checked).commit();
    }
}
