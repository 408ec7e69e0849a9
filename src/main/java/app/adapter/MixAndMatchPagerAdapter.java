/*
 * Runs a matching exercise in a ViewPager: words are shuffled once and split into pages of
 * MixAndMatchTestActivity.totalItems, and each page shows one shuffled group of pills with the
 * words and another with their Persian or English meanings, chosen by BaseActivity.testMode.
 * instantiateItem builds a page and addPills gives every pill a click handler; a pick in one group
 * followed by a pick in the other compares word ids, and a match is struck through, disabled,
 * sounded and added to that page's score. Selection state lives in adapter fields shared by every
 * page. When a page's score reaches its word count, canAdvance is set false and a
 * PageCompletedRunnable is posted one second later.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.MixAndMatchTestActivity;

import app.leitner.callbacks.PageCompletedRunnable;
import listeners.SoundCompletionListener;
import util.ExerciseTypes;
import model.Word;
import androidx.viewpager.widget.PagerAdapter;
import util.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public final class MixAndMatchPagerAdapter extends PagerAdapter {
    public Context context;
    public List<Word> pageWords = new ArrayList<>();
    public ArrayList<Word> allWords = new ArrayList<>();
    /**
     * Matches made per page index; pageTotals holds the word count per page. Both are filled with
     * one zero per page in the constructor, so set(position, ...) in instantiateItem stays in
     * range.
     */
    public ArrayList<Integer> pageCorrect = new ArrayList<>();
    public ArrayList<Integer> pageTotals = new ArrayList<>();
    /**
     * 1 for the top group, 2 for the bottom group, 0 after resetSelection.
     */
    public int selectedSide;
    /**
     * Side of the previous click; comparing it with selectedSide tells a pick in the other group
     * from one in the same group.
     */
    public int lastSide;
    public TextView testTypeLabel;
    public Word selectedWord;

    /**
     * Word of the pending pill from the earlier click, compared by id with selectedWord; set and
     * cleared together with previousPill.
     */
    public Word matchedWord;
    /**
     * Set when a click ends a selection, so that click is not stored as the new pending pill;
     * cleared at the end of every click.
     */
    public boolean justReset = false;

    public ArrayList<TextView> topPills = new ArrayList<>();
    /**
     * Maps each top pill to its word and is only added to, so it gathers pills from every page
     * built; a click's group is found by which of the two maps holds the view.
     */
    public HashMap<TextView, Word> pillWords = new HashMap<>();
    public ArrayList<TextView> bottomPills = new ArrayList<>();
    public HashMap<TextView, Word> bottomPillWords = new HashMap<>();

    public TextView selectedPill;
    public TextView previousPill;

    public MixAndMatchPagerAdapter(ArrayList<Word> words, Context context) {
        // Shuffles the caller's list in place before copying, so the caller sees the new order
        // too.
        Collections.shuffle(words);
        this.allWords = new ArrayList<>(words);
        this.context = context;
        // pageWords starts as the first page's words; instantiateItem replaces it for each page it
        // builds.
        for (int i = 0; i < Math.min(
                MixAndMatchTestActivity.totalItems,
                this.allWords.size()
        ); i++) {
            this.pageWords.add(this.allWords.get(i));
        }
        // getCount reads allWords, so this loop must come after allWords is set.
        for (int i = 0; i < getCount(); i++) {
            this.pageTotals.add(0);
            this.pageCorrect.add(0);
        }
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final int getCount() {
        double d = this.allWords.size();
        int i = MixAndMatchTestActivity.totalItems;
        // Double division keeps the remainder: 23 words with totalItems 10 give ceil(2.3) = 3
        // pages.
        return (int) Math.ceil(d / i);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View localView = LayoutInflater.from(this.context).inflate(
                R.layout.mix_and_match_view_pager_item,
                container,
                false
        );
        FlowLayout flowTopLayout = (FlowLayout) localView.findViewById(R.id.flowLayout_top);
        FlowLayout flowBottomLayout = (FlowLayout) localView.findViewById(R.id.flowLayout_bottom);
        // Overwritten by each page built, so the field refers to the label of the latest page.
        testTypeLabel = (TextView) localView.findViewById(R.id.txt_testType);
        ProgressBar progressWords = (ProgressBar) localView.findViewById(R.id.progress_completedWords);
        TextView completedWordsText = (TextView) localView.findViewById(R.id.txt_completedWords);
        // Fresh lists per page; only the latest page's pills stay in these fields, while click
        // handlers hold their own pills.
        this.topPills = new ArrayList<>();
        this.bottomPills = new ArrayList<>();
        LayoutInflater pillInflater = LayoutInflater.from(this.context);
        // Each page takes the words of its position, in whatever order the pager creates pages.
        int startIndex = position * MixAndMatchTestActivity.totalItems;
        // Example: 23 words, totalItems 10, position 2 give start 20 and end 20 + min(10, 3) = 23.
        int endIndex = startIndex + Math.min(
                MixAndMatchTestActivity.totalItems,
                this.allWords.size() - startIndex
        );
        // subList is a view backed by allWords, not a copy.
        this.pageWords = this.allWords.subList(
                startIndex,
                endIndex
        );
        // pageTotals and pageCorrect hold one entry per page, set again when a page is rebuilt,
        // and later code looks them up by the activity's currentPosition.
        this.pageTotals.set(position, this.pageWords.size());
        progressWords.setProgress(0);
        progressWords.setMax(this.pageWords.size());
        // Building or rebuilding a page resets its score to 0, matching the fresh, unstruck pills.
        this.pageCorrect.set(position, 0);
        completedWordsText.setText(this.pageCorrect.get(position) + "/" + this.pageWords.size());
        for (int wordIndex = 0; wordIndex < this.pageWords.size(); wordIndex++) {
            Word word = this.pageWords.get(wordIndex);
            TextView topPill = (TextView) pillInflater.inflate(R.layout.mix_and_match_pill, null, false);
            // Tags are stripped by the regex first, then Html.fromHtml turns any remaining
            // entities into plain text.
            topPill.setText(Html.fromHtml(word.getWord().replaceAll("\\<[^>]*>", "")).toString());
            this.topPills.add(topPill);
            this.pillWords.put(topPill, word);
            TextView bottomPill = (TextView) pillInflater.inflate(R.layout.mix_and_match_pill, null, false);
            // Only modes 3 and 4 fill the bottom pill's text and the label; the label is set only
            // for the languages "fa" and "en".
            if (ExerciseTypes.isSame(BaseActivity.testMode, 3)) {
                bottomPill.setText(Html.fromHtml(word.getPersianMeaning().replaceAll("\\<[^>]*>", "")).toString());
                if (AppSettings.language.equals("fa")) {
                    testTypeLabel.setText("\u0628\u0647 \u0641\u0627\u0631\u0633\u06cc");
                }
                if (AppSettings.language.equals("en")) {
                    testTypeLabel.setText("in Persian");
                }
            }
            if (ExerciseTypes.isSame(BaseActivity.testMode, 4)) {
                if (AppSettings.language.equals("fa")) {
                    testTypeLabel.setText("\u0628\u0647 \u0627\u0646\u06af\u0644\u06cc\u0633\u06cc");
                }
                if (AppSettings.language.equals("en")) {
                    testTypeLabel.setText("in English");
                }
                bottomPill.setText(Html.fromHtml(word.getEnglishMeaning().replaceAll("\\<[^>]*>", "")).toString());
            }
            this.bottomPills.add(bottomPill);
            this.bottomPillWords.put(bottomPill, word);
        }
        // The two groups are shuffled separately so matching pairs do not line up.
        Collections.shuffle(this.topPills);
        addPills(flowTopLayout, this.topPills, progressWords, completedWordsText);
        Collections.shuffle(this.bottomPills);
        addPills(flowBottomLayout, this.bottomPills, progressWords, completedWordsText);
        container.addView(localView, 0);
        return localView;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /**
     * Ends a cross-group pick: a match clears both backgrounds, a mismatch puts both back to
     * neutral. selectedPill and previousPill must both be non-null; selectedPill itself is not
     * cleared.
     */
    public final void resetSelection(boolean matched) {
        if (matched) {
            this.selectedPill.setBackground(null);
            this.previousPill.setBackground(null);
        } else {
            this.selectedPill.setBackgroundResource(R.drawable.bg_round_pill_neutral);
            this.previousPill.setBackgroundResource(R.drawable.bg_round_pill_neutral);
        }
        this.selectedPill.setTextColor(this.context.getResources().getColor(R.color.colorTextLight));
        this.previousPill.setTextColor(this.context.getResources().getColor(R.color.colorTextLight));
        this.matchedWord = null;
        this.selectedWord = null;
        this.previousPill = null;
        this.selectedSide = 0;
        this.justReset = true;
    }

    public final void addPills(FlowLayout flowLayout, List<TextView> pills, final ProgressBar progressBar, final TextView completedTextView) {
        for(int arrayIndex = 0; arrayIndex < pills.size(); arrayIndex++) {
            final TextView pill = (TextView) pills.get(arrayIndex);
            // Each pill gets its own wrap-content params with 20 and 15 pixel margins.
            ViewGroup.MarginLayoutParams marginParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            marginParams.setMargins(20,15,20,15);
            pill.setLayoutParams(marginParams);
            flowLayout.addView(pill);
            pill.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The top map is checked before the bottom one, so the bottom side wins if a
                    // view were in both.
                    selectedPill = (TextView) view;
                    if (pillWords.get(view) != null) {
                        selectedWord = pillWords.get(view);
                        selectedSide = 1;
                    }
                    if (bottomPillWords.get(view) != null) {
                        selectedWord = bottomPillWords.get(view);
                        selectedSide = 2;
                    }
                    selectedPill.setBackgroundResource(R.drawable.bg_round_pill_selected);
                    selectedPill.setTextColor(Color.WHITE);
                    // Tapping the pending pill again deselects it; justReset keeps it from
                    // becoming pending once more.
                    if (selectedPill == previousPill) {
                        justReset = true;
                        selectedPill.setBackgroundResource(R.drawable.bg_round_pill_neutral);
                        selectedPill.setTextColor(context.getResources().getColor(R.color.colorTextLight));
                        previousPill = null;
                        matchedWord = null;
                    }
                    // A second pick in the same group turns the old pending pill neutral, and the
                    // new pill then takes its place as pending.
                    if (selectedSide == lastSide && previousPill != null) {
                        previousPill.setBackgroundResource(R.drawable.bg_round_pill_neutral);
                        previousPill.setTextColor(context.getResources().getColor(R.color.colorTextLight));
                        selectedPill.setTextColor(context.getResources().getColor(R.color.colorTextLight));
                    }
                    if (lastSide != selectedSide) {
                        // matchedWord is non-null whenever previousPill is, since both are set
                        // together below and cleared together.
                        if (previousPill != null) {
                            int selectedWordId = selectedWord.getId();
                            int matchedWordId = matchedWord.getId();
                            if (selectedWordId == matchedWordId) {
                                previousPill.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                selectedPill.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                // Removing the listeners keeps a matched pair from being picked
                                // again.
                                selectedPill.setOnClickListener(null);
                                previousPill.setOnClickListener(null);
                                selectedPill.setBackground(null);
                                previousPill.setBackground(null);
                                resetSelection(true);
                                MediaPlayer selectedMediaPlayer = MediaPlayer.create(context, R.raw.correct);
                                selectedMediaPlayer.setOnCompletionListener(new SoundCompletionListener());
                                selectedMediaPlayer.start();
                                int currentPosition = MixAndMatchTestActivity.currentPosition;
                                // The score is kept per page using the activity's current
                                // position.
                                pageCorrect.set(currentPosition, pageCorrect.get(currentPosition) + 1);
                                completedTextView.setText(pageCorrect.get(currentPosition) + "/" + pageTotals.get(currentPosition));
                                progressBar.setProgress(pageCorrect.get(currentPosition));
                                // The page ends when all its words are matched, a short final page
                                // included.
                                if (pageCorrect.get(currentPosition).equals(pageTotals.get(currentPosition))) {
                                    MixAndMatchTestActivity.canAdvance = false;
                                    new Handler().postDelayed(new PageCompletedRunnable(), 1000);
                                }
                            } else {
                                // Mismatch: both pills go back to neutral and the wrong sound
                                // plays; scores are unchanged.
                                resetSelection(false);
                                MediaPlayer selectedMediaPlayer = MediaPlayer.create(context, R.raw.wrong);
                                selectedMediaPlayer.setOnCompletionListener(new SoundCompletionListener());
                                selectedMediaPlayer.start();
                            }
                        }
                    }

                    if (!justReset) {
                        previousPill = selectedPill;
                        matchedWord = selectedWord;
                    }
                    // After a finished pair resetSelection has made selectedSide 0, so lastSide
                    // becomes 0 and the next tap in either group starts a new pair.
                    lastSide = selectedSide;
                    justReset = false;
                }
            });
        }
    }
}
