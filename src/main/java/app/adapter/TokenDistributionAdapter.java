/*
 * Binds a list of TokenSpentDetail records to token_distribution_detail_item rows, showing each
 * record's coin amount and creation date. The holder is a bare anonymous subclass, so the two text
 * views are looked up again on every bind.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.TokenDistributionDetailActivity;

import model.TokenSpentDetail;

import java.util.List;

/**
 * Binds the tokens given to the user: the amount and the (Persian) date.
 */
public final class TokenDistributionAdapter extends RecyclerView.Adapter {
    public List<TokenSpentDetail> details;
    public TokenDistributionDetailActivity activity;

    public TokenDistributionAdapter(TokenDistributionDetailActivity activity, List list) {
        this.activity = activity;
        // The list is kept as given, and its size is the row count.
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
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.token_distribution_detail_item, parent, false);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous body.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The amount goes through G.formatNumber and is concatenated with "" to become text.
        TokenSpentDetail detail = details.get(position);
        ((TextView) holder.itemView.findViewById(R.id.txt_coinAmount)).setText(G.formatNumber(detail.coinAmount) + "");
        // createdAt goes straight to the PersianDate constructor; the "Y/m/d" pattern prints year,
        // month and day separated by slashes.
        saman.zamani.persiandate.PersianDate cal = new saman.zamani.persiandate.PersianDate(detail.createdAt);
        ((TextView) holder.itemView.findViewById(R.id.txt_createdAt)).setText(saman.zamani.persiandate.PersianDateFormat.format(cal, "Y/m/d"));
    }
}
