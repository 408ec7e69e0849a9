/*
 * Copies a toggle's state into AppSettings.showImage and persists it under RefShowImage, so the
 * choice is kept across launches.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.widget.CompoundButton;

import util.AppSettings;

public final class ShowImageListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        AppSettings.showImage = checked;
        BaseActivity.prefsEditor.putBoolean("RefShowImage", checked).commit();
    }
}
