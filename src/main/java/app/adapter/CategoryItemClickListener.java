/*
 * Handles a tap on a category row by first scanning the category's reading items for an audio file
 * missing from the local listening folder. If one is found, it shows a download prompt instead of
 * navigating. Otherwise it opens the category's test. It reads the adapter's items and shared
 * static state (ReadingItem.itemsByCategory, BaseActivity.userRole). It writes
 * CategoryListType2Activity.selectedPosition and ReadingItem.listeningFiles before anything else,
 * so those globals reflect the latest tap even when the prompt is shown.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.CategoryListType2Activity;
import com.selnodex.mehdi.leitner.Pages.ListeningTestActivity;
import com.selnodex.mehdi.leitner.Pages.ReadingTestActivity;

import java.util.List;

import model.Category;
import model.ReadingItem;

/**
 * Opens the test of a category, offering to download missing listening files first
 */
public final class CategoryItemClickListener implements View.OnClickListener
{
    public final CategoryAdapter adapter;
    /**
     * Index into adapter.items, fixed when the listener is built and read only at tap time, so it
     * has to still match the list when the row is tapped.
     */
    public final int position;

    public CategoryItemClickListener(CategoryAdapter adapter, int position)
    {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view)
    {
        Category category = adapter.items.get(position);
        Intent intent;

        CategoryListType2Activity.selectedPosition = position;
        // Refreshed on every tap so files downloaded since the last tap count as present; each
        // item's audioFile is compared against these names below.
        ReadingItem.listeningFiles = BaseActivity.listFileNames("/listening", ".mp3");

        /**
         * Check if mp3 file not exist, offer to download
         */
        List<ReadingItem> readingItemMap = (List<ReadingItem>) ReadingItem.itemsByCategory.get(category.id);
        // A category with no entry in itemsByCategory falls through without showing a dialog or
        // starting an activity.
        if(readingItemMap != null)
        {
            for (ReadingItem readingItem : readingItemMap)
            {
                if (!ReadingItem.listeningFiles.contains(readingItem.audioFile))
                {
                    // Empty names and the text null in any case mean the item has no audio, so
                    // such items never trigger the prompt; only the first item with a real,
                    // missing file produces a dialog.
                    if (!readingItem.audioFile.equals("") &&
                            !readingItem.audioFile.toLowerCase().equals("null") &&
                            readingItem.audioFile.length() > 0)
                    {

                        AlertDialog alertDialog = new AlertDialog.Builder(
                                adapter.activity, R.style.AlertDialogCustom).create();

                        /**
                         * Set button text
                         */
                        String ok = BaseActivity.getLocalizedString(adapter.activity, R.string.btn_confirm);
                        String no = BaseActivity.getLocalizedString(adapter.activity, R.string.btn_no);

                        /**
                         * Offer to download the listening files
                         */
                        String title = BaseActivity.getLocalizedString(adapter.activity, R.string.dialog_download_listening_files_title);
                        String message = BaseActivity.getLocalizedString(adapter.activity, R.string.dialog_download_listening_files_desc);

                        TextView tv = new TextView(adapter.activity);
                        tv.setText(title);
                        tv.setPadding(50, 50, 50, 50);
                        tv.setTextColor(adapter.activity.getResources().getColor(R.color.colorTextLight));
                        // Gravity comes from a localized string resource parsed as an integer, so
                        // text alignment follows the language's direction.
                        tv.setGravity(Integer.parseInt(BaseActivity.getLocalizedString(adapter.activity, R.string.left_right_dir)));
                        tv.setTextSize(20);

                        alertDialog.setCustomTitle(tv);
                        alertDialog.setTitle(title);
                        alertDialog.setMessage(message);
                        // Both button listeners receive the adapter and the reading item whose
                        // file was found missing.
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, ok, new DownloadConfirmListener(adapter, readingItem));
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, no, new DownloadCancelListener(adapter, readingItem));

                        alertDialog.show();

                        // The message view is looked up only after show(), because the dialog
                        // builds its content views when first shown.
                        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                        textView.setGravity(Integer.parseInt(BaseActivity.getLocalizedString(adapter.activity, R.string.left_right_dir)));
                        textView.setTextSize(12);

                        // Returning here keeps it to one dialog per tap and leaves the test
                        // unopened.
                        return;
                    }
                }
            }

            // The listening test is the default; the two school roles below switch to the reading
            // test, so every other role gets the listening test.
            intent = new Intent(adapter.activity, ListeningTestActivity.class);

            /**
             * Open reading test activity for these user roles
             */
            if (BaseActivity.userRole == Category.ROLE_HIGH_SCHOOL)
            {
                intent = new Intent(adapter.activity, ReadingTestActivity.class);
            }

            if (BaseActivity.userRole == Category.ROLE_PRIMARY_SCHOOL)
            {
                intent = new Intent(adapter.activity, ReadingTestActivity.class);
            }

            // The id is sent as a string built by concatenation, so the receiving activity reads
            // categoryId as a string extra.
            intent.putExtra("categoryId", "" + category.id);
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);

            adapter.activity.startActivity(intent);
        }
    }
}
