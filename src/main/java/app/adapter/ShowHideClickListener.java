/*
 * Toggles the full text of a listening result row. The holder's selected flag records whether the
 * text is shown. Each tap flips that flag, the text view's visibility and the button's localized
 * show/hide label.
 */
package app.adapter;

import android.view.View;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

public final class ShowHideClickListener implements View.OnClickListener {
    public final ListeningResultAdapter.ResultViewHolder holder;
    public final ListeningResultAdapter adapter;

    public ShowHideClickListener(ListeningResultAdapter adapter, ListeningResultAdapter.ResultViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Selected means the text is currently shown, so this tap hides it and brings back the
        // "show" label.
        if (holder.selected) {
            holder.showTextButton.setText(BaseActivity.getLocalizedString(adapter.context, R.string.activity_listening_test_btn_show_text));
            holder.selected = false;
            holder.fullTextView.setVisibility(View.GONE);
        }
        else {
            holder.showTextButton.setText(BaseActivity.getLocalizedString(adapter.context, R.string.activity_listening_test_btn_hide_text));
            holder.selected = true;
            holder.fullTextView.setVisibility(View.VISIBLE);
        }
    }
}
