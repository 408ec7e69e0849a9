package app.adapter;

import android.view.View;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

/**
 * Toggles the full text of a listening item; fullTextShown is true while the text is shown.
 */
public final class ToggleTextClickListener implements View.OnClickListener {
    /**
     * Supplies the context used to fetch the localized button labels.
     */
    public final ListeningTestAdapter adapter;
    public final ListeningTestAdapter.ListeningViewHolder holder;

    public ToggleTextClickListener(ListeningTestAdapter adapter, ListeningTestAdapter.ListeningViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        // fullTextShown must match the text's visibility. Each branch flips both together and sets
        // the button label to the action the next tap will perform.
        if (holder.fullTextShown) {
            holder.showTextButton.setText(BaseActivity.getLocalizedString(adapter.context, R.string.activity_listening_test_btn_show_text));
            holder.fullTextShown = false;
            holder.fullText.setVisibility(View.GONE);
        } else {
            holder.showTextButton.setText(BaseActivity.getLocalizedString(adapter.context, R.string.activity_listening_test_btn_hide_text));
            holder.fullTextShown = true;
            holder.fullText.setVisibility(View.VISIBLE);
        }
    }
}
