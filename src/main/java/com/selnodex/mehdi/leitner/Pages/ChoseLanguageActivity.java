/*
 * Entry screen for picking the app language. On each creation it deletes per-language files under
 * the app files directory, restores the saved language and, if the licence was already accepted,
 * opens the splash screen and finishes. Otherwise the two buttons store "fa" or "en" through
 * setAppLanguage and open the licence agreement.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import model.WordRepository;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;

import util.AppSettings;

import java.io.File;

public class ChoseLanguageActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // For each name in WordRepository.languages, it removes the lock, note, management and
        // backup files and a directory named after the language.
        for (String language : WordRepository.languages) {

            File lockFile = new File(G.appContext.getFilesDir(), language + ".lock");
            File noteFile = new File(G.appContext.getFilesDir(), language + ".note");
            File backupLog = new File(G.appContext.getFilesDir(), language + ".backup-log");
            File backupRealm = new File(G.appContext.getFilesDir(), language + ".v20.backup.realm");
            File fileToDelete = new File(G.appContext.getFilesDir(), language + ".management");

            BaseActivity.deleteRecursively(fileToDelete);
            BaseActivity.deleteRecursively(lockFile);
            BaseActivity.deleteRecursively(noteFile);
            BaseActivity.deleteRecursively(new File(G.appContext.getFilesDir(), language));
            BaseActivity.deleteRecursively(backupRealm);
            BaseActivity.deleteRecursively(backupLog);
        }

        wordSearchMode = 4;

        // The language changes only if the key was saved earlier; the "en" default is never used
        // here.
        if (preferences.contains("RefApplicationLanguage")) {
            AppSettings.language = preferences.getString("RefApplicationLanguage", "en");
        }

        Boolean agreed_to_licence = preferences.getBoolean("RefAgreedToLicence", false);
        // finish does not stop the rest of onCreate, so the layout and the pronunciation setting
        // below are still applied.
        if (agreed_to_licence) {
            Intent mainIntent = new Intent(G.appContext, SplashScreenActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
            ChoseLanguageActivity.this.finish();
        }

        setContentView(R.layout.activity_chose_language);
        toolbarLayout.setVisibility(View.GONE);
        // Pronunciation tests are enabled unless the preference says otherwise.
        AppSettings.pronunciationTestsEnabled = preferences.getBoolean("RefEnablePronunciationTests", true);
    }

    public void onPersianClicked(View view) {
        setAppLanguage("fa");

        Intent intent = new Intent(G.appContext, LicenceAgreementActivity.class);
        startActivity(intent);
    }

    public void onEnglishClicked(View view) {
        setAppLanguage("en");

        Intent intent = new Intent(G.appContext, LicenceAgreementActivity.class);
        startActivity(intent);
    }
}
