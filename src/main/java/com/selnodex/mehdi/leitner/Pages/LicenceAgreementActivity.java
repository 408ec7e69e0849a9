/*
 * Licence screen with the toolbar hidden. Its accept handler stores the agreement flag and
 * restarts the app at the splash screen.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mehdi.selnodex.leitner.HighSchool.R;

// Shows the terms; accepting them is saved, so later starts go straight to the splash.
public class LicenceAgreementActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licence_agreement);
        toolbarLayout.setVisibility(View.GONE);
    }

    public void onAcceptClicked(View view) {
        // commit writes synchronously, so the flag is saved before the splash screen starts.
        prefsEditor.putBoolean("RefAgreedToLicence", true);
        prefsEditor.commit();
        Intent intent = new Intent(this, SplashScreenActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the task, so going back from the splash screen
        // does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
