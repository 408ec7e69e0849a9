package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter whose screen sets it up with init() before attaching it and redraws it with
 * refresh() when downloaded media arrives.
 */
public abstract class RefreshableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public void init() {
        // Must run before the adapter is attached; RecyclerView rejects changing stable ids once
        // observed.
        setHasStableIds(true);
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
