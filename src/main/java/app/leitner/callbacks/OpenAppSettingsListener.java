/*
 * Dialog button handler that opens the system's per-app notification settings, using the
 * activity's own package name to pick the app.
 */
package app.leitner.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.selnodex.mehdi.leitner.Pages.SettingsActivity;

/** Opens the system's notification settings of this app. */
public final class OpenAppSettingsListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;

    public OpenAppSettingsListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // ACTION_APP_NOTIFICATION_SETTINGS is available from API 26; EXTRA_APP_PACKAGE selects
        // which app's settings are shown.
        activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
    }
}
