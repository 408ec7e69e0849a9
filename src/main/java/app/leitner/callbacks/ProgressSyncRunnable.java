package app.leitner.callbacks;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import org.json.JSONObject;

// The saved lesson states come back with the sign-in; BaseActivity.onResume reads them from the preference.
public final class ProgressSyncRunnable implements Runnable {
    public final JSONObject response;

    public ProgressSyncRunnable(JSONObject response) {
        this.response = response;
    }

    @Override
    public void run() {
        // Without the key, the stored lesson states stay as they are. The value is stored as
        // received.
        if (response.has("learnEnglishCategorySave")) {
            BaseActivity.prefsEditor.putString("RefLearnEnglishCategoryIdIsLearnedMap", response.optString("learnEnglishCategorySave"));
            BaseActivity.prefsEditor.commit();
        }
    }
}
