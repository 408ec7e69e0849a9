/*
 * Copies a toggle's state into AppSettings.pronunciationTestsEnabled and persists it under
 * RefEnablePronunciationTests, so the setting survives a restart.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.widget.CompoundButton;

import util.AppSettings;

public final class PronunciationTestsListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        AppSettings.pronunciationTestsEnabled = checked;
        BaseActivity.prefsEditor.putBoolean("RefEnablePronunciationTests", checked).commit();
    }
}
