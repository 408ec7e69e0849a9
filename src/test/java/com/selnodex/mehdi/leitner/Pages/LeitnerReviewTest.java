/*
 * Robolectric tests of the Leitner review path: the home screen's Leitner button, the list of
 * books with due words, and the review screen, whose answer buttons write each word's level and
 * next review time into Realm until a pie chart sums up the session. Each test first sets levels
 * with LeitnerBox.put, which also makes the words due now. It then points the shared
 * WordRepository.words at LeitnerBox.due() before any screen is built. Answers go through
 * answer(), which clicks and then lets the main looper run, so the assertions read the state after
 * the screen has moved on.
 */
package com.selnodex.mehdi.leitner.Pages;

import static com.selnodex.mehdi.leitner.Pages.LeitnerBox.next;
import static com.selnodex.mehdi.leitner.Pages.LeitnerBox.put;
import static com.selnodex.mehdi.leitner.Pages.LeitnerBox.word;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.HighSchool.R;

import java.time.Duration;
import java.util.Calendar;

import model.WordRepository;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeitnerReviewTest {

    /**
     * Casts the view to TextView, so the id must name a TextView.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper for one second runs any work the click posted with a delay of up to a
     * second, such as showing the next word, before the caller asserts.
     */
    private static void answer(LeitnerReviewActivity a, int button) {
        a.findViewById(button).performClick();
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theLeitnerButtonOpensTheBooksOfDueWordsOrSaysTheBoxIsEmpty() {
        ChoseTestActivity home = Robolectric.buildActivity(ChoseTestActivity.class).setup().get();
        // The counts are refreshed before each click, so the button acts on the box as it is now.
        // No words have been put yet, and the test expects the empty-box toast.
        home.updateLeitnerCounts();
        home.findViewById(R.id.linear_goToLeitner).performClick();
        assertEquals("There are no words in your Leitner box", ShadowToast.getTextOfLatestToast());

        // Word 1 at level 0 and word 2 at level 3, both with nextReview 0.
        put(1, 0, 2, 3);
        WordRepository.words = LeitnerBox.due();
        Session.category("526", "1", 2, "Home");
        home.updateLeitnerCounts();
        home.findViewById(R.id.linear_goToLeitner).performClick();
        LeitnerBooksActivity books = next(home, LeitnerBooksActivity.class);
        RecyclerView list = books.findViewById(R.id.recycler_leitner_books);
        // Both due words are expected in a single book row.
        assertEquals(1, list.getAdapter().getItemCount());
        books.findViewById(R.id.btn_reviewAll).performClick();
        LeitnerReviewActivity review = next(books, LeitnerReviewActivity.class);
        // "1/2" means the first of the two due words.
        assertEquals("1/2", text(review, R.id.txt_completedWords));
    }

    @Test
    public void eachAnswerSetsTheLevelAndDueTimeAndTheEndShowsThePieChart() {
        // Five words at levels 0, 1, 7, 3 and 5. The assertions below show they are reviewed in id
        // order, word 1 first.
        put(1, 0, 2, 1, 3, 7, 4, 3, 5, 5);
        WordRepository.words = LeitnerBox.due();
        LeitnerReviewActivity a = Robolectric.buildActivity(LeitnerReviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LeitnerReviewActivity.class)).setup().get();
        assertEquals("1/5", text(a, R.id.txt_completedWords));
        assertEquals("0", text(a, R.id.txt_leitnerLevelCurrent));

        answer(a, R.id.btn_leitnerEasy);   // level 0 -> 2
        assertEquals(2, word(1).leitnerLevel);
        assertEquals((long) WordRepository.reviewTimes.get(2), word(1).nextReview);
        assertEquals("2/5", text(a, R.id.txt_completedWords));
        // The level shown is now that of word 2, the next word, which was put at level 1.
        assertEquals("1", text(a, R.id.txt_leitnerLevelCurrent));

        answer(a, R.id.btn_hard);          // -> 1
        assertEquals(1, word(2).leitnerLevel);
        assertEquals((long) WordRepository.reviewTimes.get(1), word(2).nextReview);

        // reviewTimes has an entry for index 8, so the top level still gets a concrete due time.
        answer(a, R.id.btn_leitnerEasy);   // level 7 -> 8, the top
        assertEquals(8, word(3).leitnerLevel);
        assertEquals((long) WordRepository.reviewTimes.get(8), word(3).nextReview);

        answer(a, R.id.btn_try_again);     // -> 0, due at once
        assertEquals(0, word(4).leitnerLevel);
        assertEquals(0L, word(4).nextReview);

        // Level 8 drops the word out of LeitnerBox.due(), whose query only keeps levels below 8.
        answer(a, R.id.btn_learned);       // -> 8, never due
        assertEquals(8, word(5).leitnerLevel);
        assertEquals(999999999999999L, word(5).nextReview);

        // After the fifth answer, the review screen starts the chart and finishes itself.
        PieChartActivity chart = next(a, PieChartActivity.class);
        assertTrue(a.isFinishing());
        assertEquals("Your review", text(chart, R.id.txt_pieCircleText));
        // Five answers fall into four kinds: easy twice (words 1 and 3), plus hard, try again and
        // learned once each. That gives four entries, and "Easy" comes first with value 2.
        assertEquals(4, BaseActivity.pieEntries.size());
        assertEquals("Easy", BaseActivity.pieEntries.get(0).getLabel());
        assertEquals(2f, BaseActivity.pieEntries.get(0).getValue(), 0f);
        assertEquals(4, BaseActivity.pieColors.size());
    }

    @Test
    public void reviewTimesLieTheLevelsDaysAhead() {
        // For each level from 0 to 8, the expected time is level 0's time moved forward by
        // dayOffsets[level] calendar days. For example, an offset of 3 gives the same clock time
        // three days later. Calendar.DATE keeps that clock time even across a daylight-saving
        // change.
        for (int level = 0; level < 9; level++) {
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(WordRepository.reviewTimes.get(0));
            day.add(Calendar.DATE, WordRepository.dayOffsets[level]);
            assertEquals(day.getTimeInMillis(), (long) WordRepository.reviewTimes.get(level));
        }
    }

    @Test
    public void aBooksRowCountsAndReviewsOnlyItsDueWords() {
        Session.category("10", "0", 1, "Word Book");
        Session.category("526", "10", 3, "At home");
        // Words 1 and 3 are due. Word 2 at level 8 is left out by due(), so the row's count is
        // "2".
        put(1, 0, 2, 8, 3, 0);             // word 2 learned, the book's others unread
        WordRepository.words = LeitnerBox.due();
        LeitnerBooksActivity books = Robolectric.buildActivity(LeitnerBooksActivity.class).setup().get();
        RecyclerView list = books.findViewById(R.id.recycler_leitner_books);
        // The RecyclerView is not laid out until it is measured. A fixed 1080×1920 pass binds the
        // rows, so findViewHolderForAdapterPosition(0) returns a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("2", ((TextView) row.findViewById(R.id.txt_leitnerCount)).getText().toString());
        // a row shown again for a book with no image name keeps no earlier picture
        ((ImageView) row.findViewById(R.id.img_categoryImg)).setImageResource(R.drawable.ic_play);
        list.getAdapter().notifyDataSetChanged();
        // A second layout pass is needed so that notifyDataSetChanged actually rebinds the row
        // before its image is checked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertNull(((ImageView) row.findViewById(R.id.img_categoryImg)).getDrawable());
        row.findViewById(R.id.linear_leitnerBook).performClick();
        LeitnerReviewActivity review = next(books, LeitnerReviewActivity.class);
        // The review started from the row covers only that book's two due words.
        assertEquals("1/2", text(review, R.id.txt_completedWords));
        // Two "learned" answers use up both words, and the screen is expected to finish.
        answer(review, R.id.btn_learned);
        answer(review, R.id.btn_learned);
        assertTrue(review.isFinishing());
    }
}
