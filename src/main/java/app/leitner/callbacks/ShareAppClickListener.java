/*
 * Click handler that shares this app, as found by AppInfo, from whichever activity is current.
 */
package app.leitner.callbacks;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import model.AppInfo;

public final class ShareAppClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        AppInfo.shareApp(AppInfo.findCurrentApp(), BaseActivity.currentActivity);
    }
}
