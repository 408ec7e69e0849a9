/*
 * Copies a toggle's state into AppSettings.showExample and persists it under RefShowExample, so
 * the choice is kept across launches.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.widget.CompoundButton;

import util.AppSettings;

public final class ShowExamplesListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        AppSettings.showExample = checked;
        BaseActivity.prefsEditor.putBoolean("RefShowExample", checked).commit();
    }
}
