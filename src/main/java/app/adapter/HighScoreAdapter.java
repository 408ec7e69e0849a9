/*
 * Lists high scores in the order given, so the caller's list order decides the ranks. The first
 * three rows get a medal and the rest a numbered label. The signed-in user's row is highlighted by
 * comparing each score's userId with BaseActivity.userId.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import java.util.List;

import model.HighScore;

/**
 * High score list adapter
 */
public final class HighScoreAdapter extends RecyclerView.Adapter {
    public Activity activity;
    public List<HighScore> scores;
    /**
     * Last score bound; overwritten on every bind.
     */
    public HighScore highScore;

    public HighScoreAdapter(Activity activity, List<HighScore> scores)
    {
        this.activity = activity;
        this.scores = scores;
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are plain positions.
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Each position gets its own view type, so a holder is only reused for the same position
        // and the highlight applied to the user's row is not carried onto another row.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new HighScoreViewHolder(LayoutInflater.from(activity).inflate(
                R.layout.high_score_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        HighScoreViewHolder highScoreViewHolder = (HighScoreViewHolder) holder;

        highScore = scores.get(position);

        highScoreViewHolder.nameText.setText(highScore.userName);
        highScoreViewHolder.scoreText.setText(
                "" + highScore.totalScore);

        // Position is zero-based, so adding one gives the rank: positions 0 to 2 show the first,
        // second and third medals, and position 3 shows the label 4. with the medal hidden.
        switch (position + 1)
        {
            case 1:
                highScoreViewHolder.counterText.setVisibility(View.GONE);
                highScoreViewHolder.medalImage.setVisibility(View.VISIBLE);
                highScoreViewHolder.medalImage.setImageResource(R.drawable.ic_medal_first);
                break;
            case 2:
                highScoreViewHolder.counterText.setVisibility(View.GONE);
                highScoreViewHolder.medalImage.setVisibility(View.VISIBLE);
                highScoreViewHolder.medalImage.setImageResource(R.drawable.ic_medal_second);
                break;
            case 3:
                highScoreViewHolder.counterText.setVisibility(View.GONE);
                highScoreViewHolder.medalImage.setVisibility(View.VISIBLE);
                highScoreViewHolder.medalImage.setImageResource(R.drawable.ic_medal_third);
                break;
            default:
                highScoreViewHolder.counterText.setVisibility(View.VISIBLE);
                highScoreViewHolder.medalImage.setVisibility(View.GONE);
                highScoreViewHolder.counterText.setText((position + 1) + ". ");
                break;
        }

        // Only the current user's row gets white text, the highlighted background and extra
        // padding; other rows keep their layout defaults.
        if(scores.get(position).userId == BaseActivity.userId)
        {
            highScoreViewHolder.nameText.setTextColor(Color.WHITE);
            highScoreViewHolder.scoreText.setTextColor(Color.WHITE);
            highScoreViewHolder.counterText.setTextColor(Color.WHITE);
            highScoreViewHolder.rowLayout.setBackgroundResource(R.drawable.bg_user_high_score_row);
            highScoreViewHolder.rowLayout.setPadding(40, 10, 40, 10);
        }


    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty.
        return scores == null ? 0 : scores.size();
    }

    public final class HighScoreViewHolder extends RecyclerView.ViewHolder
    {
        public TextView nameText;
        public TextView scoreText;
        public TextView counterText;
        public LinearLayout rowLayout;
        public ImageView medalImage;

        /**
         * Looks up the row's views once per holder so binding only sets values.
         */
        public HighScoreViewHolder(View view)
        {
            super(view);

            nameText = (TextView)view.findViewById(R.id.txt_userName);
            scoreText = (TextView)view.findViewById(R.id.txt_score);
            counterText = (TextView)view.findViewById(R.id.txt_counter);
            rowLayout = (LinearLayout)view.findViewById(R.id.linear_highScore);
            medalImage = (ImageView)view.findViewById(R.id.img_medal);
        }
    }
}
