/*
 * Shows a list of HighScore items in a vertical RecyclerView. The list and the activity come in
 * through the two-argument constructor, and setScores can replace the list later. onCreateView and
 * setScores each build a fresh HighScoreAdapter from the current list. A fragment created through
 * the empty constructor has a null activity and list until setScores supplies the list.
 */
package scores;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.HighScoreAdapter;

import com.mehdi.selnodex.leitner.HighSchool.R;

import model.HighScore;

import java.util.List;

 public final class HighScoreFragment extends Fragment {
    public View view;
    public RecyclerView recyclerView;
    public HighScoreAdapter adapter;
    public Activity activity;
    public List<HighScore> items;

    // The system recreates a fragment through this constructor after a rotation or a restore.
    public HighScoreFragment() {
    }

    /**
     * Stores the caller's list and activity references as given; the adapter is built later in
     * onCreateView.
     */
    public HighScoreFragment(Activity activity, List<HighScore> items) {
        this.items = items;
        this.activity = activity;
    }

    public final void setScores(List<HighScore> items)
    {
        this.items = items;
        if(view != null)
        {
            // The view exists only after onCreateView has inflated it, so before that only the list
            // is stored and onCreateView builds the adapter from it.
            recyclerView = view.findViewById(R.id.recycler_scores);
            adapter = new HighScoreAdapter(this.activity, this.items);
            recyclerView.setHasFixedSize(true);
            // setHasStableIds must come before setAdapter, because RecyclerView refuses the change
            // once it observes the adapter.
            adapter.setHasStableIds(true);

            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.high_score_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler_scores);
        // The adapter reads this.items as it is at view creation, so a list passed to setScores
        // before this point is the one shown.
        adapter = new HighScoreAdapter(this.activity, this.items);
        adapter.setHasStableIds(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        return view;
    }
}
