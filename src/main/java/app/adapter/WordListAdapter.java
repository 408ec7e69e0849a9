/*
 * Shows one row for each Word with its text, an optional image and its Leitner status. The status
 * is "not read" for a negative level, the level number for levels 0 to 7, and "finished" for level
 * 8 and above. Tapping a row goes to a WordItemClickListener that holds this adapter and the row's
 * position. Each row's view type and item id are its position, so holders are not shared between
 * positions.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import java.util.List;

import model.Word;

public final class WordListAdapter extends RecyclerView.Adapter<WordListAdapter.WordViewHolder> {
    public List<Word> words;
    public Word selectedWord;
    public Activity activity;

    public WordListAdapter(Activity activity, List<Word> wordList) {
        this.words = wordList;
        this.activity = activity;
    }

    @Override
    public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.word_list_item, parent, false);
        WordViewHolder wordListViewHolder = new WordViewHolder(view);
        return wordListViewHolder;
    }

    @Override
    public void onBindViewHolder(WordViewHolder holder, int position) {
        // Overwritten on every bind, so it holds the last bound row, not a tapped one.
        this.selectedWord = words.get(position);
        WordViewHolder wordViewHolder = holder;
        // Both labels are fetched through getLocalizedString on every bind.
        wordViewHolder.notReadText.setText(BaseActivity.getLocalizedString(G.appContext, R.string.activity_statistics_unread_text));
        wordViewHolder.finishedText.setText(BaseActivity.getLocalizedString(G.appContext, R.string.activity_statistics_finished_txt));
        // Example: level -1 shows only "not read".
        if (selectedWord.getLevel() < 0) {
            wordViewHolder.finishedText.setVisibility(View.GONE);
            wordViewHolder.levelLayout.setVisibility(View.GONE);
            wordViewHolder.notReadText.setVisibility(View.VISIBLE);
        }
        // Example: level 3 hides both labels and shows "3". Level 9 passes this check too and sets
        // "9", but the next check then hides the level layout.
        if (selectedWord.getLevel() >= 0) {
            wordViewHolder.notReadText.setVisibility(View.GONE);
            wordViewHolder.finishedText.setVisibility(View.GONE);
            wordViewHolder.levelText.setVisibility(View.VISIBLE);
            int level = selectedWord.getLevel();
            wordViewHolder.levelText.setText("" + level);
        }

        // Level 8 and above overrides the level display with "finished".
        if (selectedWord.getLevel() >= 8) {
            wordViewHolder.notReadText.setVisibility(View.GONE);
            wordViewHolder.levelLayout.setVisibility(View.GONE);
            wordViewHolder.finishedText.setVisibility(View.VISIBLE);
        }


        wordViewHolder.wordText.setText(selectedWord.getWord());
        // Example: "dog.jpg" has ".jpg" at index 3, so "dog" is passed to loadWordImage. Names
        // without ".jpg" after index 0 leave the image view untouched.
        if (selectedWord.getImage() != null && !selectedWord.getImage().equals("") && !selectedWord.getImage().equals("Null")) {
            int i = selectedWord.getImage().lastIndexOf(".jpg");
            if (i > 0) {
                String photoAddress = selectedWord.getImage().substring(0, selectedWord.getImage().lastIndexOf(".jpg"));
                BaseActivity.loadWordImage(activity, photoAddress, 1, wordViewHolder.wordImage);
            }
        }

        // A new listener is created on each bind and holds this row's position.
        wordViewHolder.itemLayout.setOnClickListener(new WordItemClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        if (this.words != null) {
            return this.words.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct view type per position keeps each row's visibility changes from carrying over
        // to another row.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow positions and change when rows move.
        return position;
    }

    public final class WordViewHolder extends RecyclerView.ViewHolder {
        public TextView wordText;
        public TextView notReadText;
        public TextView finishedText;
        public TextView levelText;
        public RelativeLayout levelLayout;
        public ImageView wordImage;
        public LinearLayout itemLayout;

        public WordViewHolder(View viewItem) {
            super(viewItem);
            wordText = (TextView) viewItem.findViewById(R.id.txt_word);
            notReadText = (TextView) viewItem.findViewById(R.id.txt_notRead);
            finishedText = (TextView) viewItem.findViewById(R.id.txt_finished);
            levelText = (TextView) viewItem.findViewById(R.id.txt_leitnerLevel);
            levelLayout = (RelativeLayout) viewItem.findViewById(R.id.relative_leitnerLevel);
            wordImage = (ImageView) viewItem.findViewById(R.id.img_word);
            itemLayout = (LinearLayout) viewItem.findViewById(R.id.linearWordListItem);
        }
    }
}
