/*
 * Lists the user's token cash-out requests, one row per TokenSpentDetail. Each row shows the sheba
 * number, account owner, coin amount, coin value, their product, a Persian-calendar creation date
 * and a status. The status code sets the label, its colour and whether the revise button appears,
 * and that button passes the row's detail to ReviseDetailsClickListener. updateSubmitButton is a
 * static check for the revise form that colours the submit button by whether both fields are
 * acceptable.
 */
package app.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.TokenSpentDetailsActivity;

import model.TokenSpentDetail;

import java.util.List;

public final class TokenSpentDetailsAdapter extends RecyclerView.Adapter {
    public List<TokenSpentDetail> details;
    /**
     * The endpoint is built from G.apiUrl when the adapter is created, so a later change to apiUrl
     * does not affect it.
     */
    public String reviseUrl = G.apiUrl + "/reviseTokenSpentDetail";
    /**
     * These start empty and nothing in this class assigns them afterwards.
     */
    public String shebaOwnerName = "";
    public String shebaNumber = "";
    public TokenSpentDetailsActivity activity;

    public TokenSpentDetailsAdapter(TokenSpentDetailsActivity activity, List list) {
        this.activity = activity;
        details = list;
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are not shared between rows and each row keeps
        // its own revise button state.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup recyclerView, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.token_spent_detail_item, recyclerView, false);
        return new TokenSpentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TokenSpentViewHolder holder = ((TokenSpentViewHolder) viewHolder);

        TokenSpentDetail detail = details.get(position);

        // The stored number has no "IR" prefix; the prefix is added only for display.
        holder.shebaNumberText.setText("IR" + detail.shebaNumber);
        holder.ownerName.setText(detail.shebaOwnerName);
        holder.coinAmount.setText(G.formatNumber(detail.coinAmount) + "");
        holder.coinValue.setText(G.formatNumber(detail.coinValue) + "");
        // The total is the product of the two values, so 50 coins worth 1000 each gives 50000.
        holder.totalValue.setText(G.formatNumber(detail.coinAmount * detail.coinValue) + "");

        saman.zamani.persiandate.PersianDate cal = new saman.zamani.persiandate.PersianDate(detail.createdAt);
        saman.zamani.persiandate.PersianDateFormat.format(cal, "Y/m/d");
        // The date is formatted with the library's default pattern, and any "00:00:00" time is
        // removed so a midnight timestamp shows only the date.
        holder.createdAt.setText(saman.zamani.persiandate.PersianDateFormat.format(cal, null).replaceAll("00:00:00", ""));

        String status = "";

        // Status 0 (checking) and the error codes 501 and 502 allow a revision; 20 (in progress)
        // and 100 (done) hide the button. Any other code leaves the label empty, and the button
        // and colour stay as the layout or an earlier bind left them.
        switch (detail.status) {
            case 0: {
                status = BaseActivity.getLocalizedString(activity, R.string.activity_token_spent_details_status_checking);
                holder.reviseButton.setVisibility(View.VISIBLE);
                holder.status.setTextColor(Color.GRAY);
                break;
            }
            case 20: {
                status = BaseActivity.getLocalizedString(activity, R.string.activity_token_spent_details_status_in_progress);
                holder.reviseButton.setVisibility(View.GONE);
                holder.status.setTextColor(Color.BLUE);
                break;
            }
            case 100: {
                status = BaseActivity.getLocalizedString(activity, R.string.activity_token_spent_details_status_done);
                holder.reviseButton.setVisibility(View.GONE);
                holder.status.setTextColor(Color.parseColor("#21c279"));
                break;
            }
            case 501: {
                status = BaseActivity.getLocalizedString(activity, R.string.activity_token_spent_details_status_error_name);
                holder.reviseButton.setVisibility(View.VISIBLE);
                holder.status.setTextColor(Color.RED);
                break;
            }
            case 502: {
                status = BaseActivity.getLocalizedString(activity, R.string.activity_token_spent_details_status_error_sheba);
                holder.reviseButton.setVisibility(View.VISIBLE);
                holder.status.setTextColor(Color.RED);
                break;
            }
        }

        holder.status.setText(status);

        // The listener is attached whatever the status, but it can only be tapped where the button
        // is visible.
        holder.reviseButton.setOnClickListener(new ReviseDetailsClickListener(TokenSpentDetailsAdapter.this, detail));
    }

    public final class TokenSpentViewHolder extends RecyclerView.ViewHolder {
        public TextView shebaNumberText;
        public TextView ownerName;
        public TextView coinAmount;
        public TextView coinValue;
        public TextView totalValue;
        public TextView createdAt;
        public TextView status;
        public Button reviseButton;

        public TokenSpentViewHolder(View view) {
            super(view);
            shebaNumberText = view.findViewById(R.id.txt_shebaNumber);
            ownerName = view.findViewById(R.id.txt_shebaOwnerName);
            coinAmount = view.findViewById(R.id.txt_coinAmount);
            coinValue = view.findViewById(R.id.txt_coinValue);
            totalValue = view.findViewById(R.id.txt_totalValue);
            createdAt = view.findViewById(R.id.txt_createdAt);
            status = view.findViewById(R.id.txt_status);
            reviseButton = view.findViewById(R.id.btn_reviseCashOutDetails);
        }
    }

    // The submit button turns green once a 24-character sheba number and an owner name are entered
    public static boolean updateSubmitButton(TokenSpentDetailsAdapter adapter, EditText shebaText, EditText ownerNameText, Button button) {
        // Only the length is checked, so any 24 characters pass and shorter or longer input fails;
        // this matches the stored form without the "IR" prefix.
        boolean shebaOK = shebaText.getText().toString().length() == 24;
        // A name made only of spaces counts as entered.
        boolean nameOK = !ownerNameText.getText().toString().equals("");

        boolean state = shebaOK && nameOK;

        if (state) {
            button.setBackground(androidx.core.content.ContextCompat.getDrawable(adapter.activity, R.drawable.bg_green_gradient_button));
        }
        else {
            button.setBackground(androidx.core.content.ContextCompat.getDrawable(adapter.activity, R.drawable.bg_gray_gradient_button));
        }
        // The caller receives the same result that chose the colour and can use it to decide
        // whether to submit.
        return state;
    }
}
