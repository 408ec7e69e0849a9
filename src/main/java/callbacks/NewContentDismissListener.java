package callbacks;

import android.content.DialogInterface;

import model.Category;

// The new content is listed once.
public final class NewContentDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared on any dismiss, so the same ids are not listed again.
        Category.newContentIds.clear();
    }
}
