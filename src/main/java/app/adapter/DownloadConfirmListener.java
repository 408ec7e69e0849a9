/*
 * On confirm, builds the download URL for one unit's sound clips from the API address, the unit id
 * and the login token, and asks the adapter's activity to download.
 */
package app.adapter;

import android.content.DialogInterface;

import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.CategoryListType2Activity;

import model.ReadingItem;

/**
 * Downloads the listening files of the tapped unit.
 */
public final class DownloadConfirmListener implements DialogInterface.OnClickListener {
    public final CategoryAdapter adapter;

    public DownloadConfirmListener(CategoryAdapter adapter, ReadingItem item) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The unit is the one at the static CategoryListType2Activity.selectedPosition
        // (WordsClickListener sets it), not the item passed to the constructor.
        String unitId = adapter.items.get(CategoryListType2Activity.selectedPosition).id;
        BaseActivity.downloadUrl = G.apiUrl + "/getListeningCategorySoundClip/" + unitId + "?Authorization=" + BaseActivity.loginToken;
        adapter.activity.downloadImages();
    }
}
