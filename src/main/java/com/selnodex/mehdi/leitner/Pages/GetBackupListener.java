/*
 * Handles the server's backup reply. It first closes the loading dialog, hides the progress view
 * and re-enables the backup, restore and logout layouts. For status 200 it then saves the parsed
 * userWords to Realm and stores the lesson-state string in preferences.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;

import io.realm.Realm;

import model.WordRepository;

import org.json.JSONException;
import org.json.JSONObject;

// Puts the downloaded backup of the user's Leitner words and lesson states back in place.
public final class GetBackupListener implements Response.Listener<String> {
    public final BaseActivity activity;

    public GetBackupListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
        // The UI is restored before parsing, so the screen is usable again whether the reply
        // succeeds or fails.
        activity.loadingDialog.cancel();
        BaseActivity.getBackupProgress.setVisibility(View.GONE);
        BaseActivity.backupLayout.setEnabled(true);
        BaseActivity.getBackupLayout.setEnabled(true);
        BaseActivity.logoutLayout.setEnabled(true);
        try {
            JSONObject json = new JSONObject(response);
            // A status other than 200 is thrown as a JSONException, so it reaches the same error
            // dialog as a malformed reply.
            if (json.getInt("status") != 200) {
                throw new JSONException("status " + json.getInt("status"));
            }
            // getJSONArray throws when userWords is missing, and then nothing is saved.
            WordRepository.saveWords(Realm.getDefaultInstance(), WordRepository.parseWords(json.getJSONArray("userWords")));
            // The lesson string is read after the words are saved. If getString throws here, the
            // words are already written but the preference is not.
            BaseActivity.prefsEditor.putString("RefLearnEnglishCategoryIdIsLearnedMap", json.getString("learnEnglishCategorySave"));
            BaseActivity.prefsEditor.commit();
            Toast.makeText(activity, BaseActivity.getLocalizedString(G.context, R.string.toast_backup_successful), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(G.context, R.string.dialog_login_failed_title),
                    BaseActivity.getLocalizedString(G.context, R.string.toast_backup_unsuccessful));
        }
    }
}
