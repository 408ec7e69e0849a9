package app.leitner.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

// The user's words are backed up before the user leaves for the download page.
public final class UpdateConfirmListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;

    public UpdateConfirmListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The backup is started before the browser opens, while this activity is still in front.
        activity.backupUserWords();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BaseActivity.downloadPageUrl)));
    }
}
