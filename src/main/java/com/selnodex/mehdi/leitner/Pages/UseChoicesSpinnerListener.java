/*
 * Stores the selected spinner position as the Leitner-choice setting, resolves the matching entry
 * from AppSettings.leitnerChoices, and persists the position.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.view.View;
import android.widget.AdapterView;

import util.AppSettings;

public final class UseChoicesSpinnerListener implements AdapterView.OnItemSelectedListener {
    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AppSettings.useChoicesAsLeitnerChoice = position;
        // The position must be a valid index into leitnerChoices, or get throws; the spinner's
        // items and that list have to line up.
        AppSettings.leitnerChoice = AppSettings.leitnerChoices.get(position);
        BaseActivity.prefsEditor.putInt("RefUseChoicesAsLeitnerChoice", position).commit();
    }

    /**
     * With nothing selected, the earlier settings are left untouched.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
