/*
 * Robolectric tests that drive the app's pages. They cover the book carousel into the category
 * lists and a word list, a locked category offering its package, word cards, adding to the Leitner
 * box, the rule that keeps unbought books out, a category review that closes at once, the
 * pronunciation dialog, notes, the word sheet and the search. setUp rebuilds the category tree and
 * package maps before each test and reloads wordLevels.
 */
package com.selnodex.mehdi.leitner.Pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.WordAutoCompleteAdapter;
import app.leitner.callbacks.WordCardBottomSheet;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Elements.SelectableTextView;

import io.realm.Realm;

import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.tools.AppRunner;

import java.util.ArrayList;

import model.AppInfo;
import model.Category;
import model.PackageItem;
import model.Word;
import model.WordRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Books, categories, word lists, cards, the Leitner box, notes and the word search, on the bundled words. */
@RunWith(RobolectricTestRunner.class)
public class BooksAndWordsTest {

    // The categories as the server's seed data sends them (a, c, d, e, i, isFree)
    private static void category(String id, String parentId, int type, String title, int order, int isFree) {
        Category c = Session.category(id, parentId, type, title);
        // Order and isFree are set on the object that Session.category returns, after it is built.
        c.order = order;
        c.isFree = isFree;
    }

    @Before
    public void setUp() throws Exception {
        Session.useServer(); // the notes and the word images are sent for to the stand-in server
        // These static maps outlive a test, so they are emptied before the tree is rebuilt.
        // Otherwise entries from another test would remain.
        Category.categoryMap.clear();
        Category.categoryList.clear();
        Category.subCategoryMap.clear();
        PackageItem.packages.clear();
        PackageItem.packagesById.clear();
        // The tree: book 10 (free) with lessons 11 and 12 holding 526 and 667, and book 20 (not
        // free) holding 2025 (free) and 1998 (not free).
        category("10", "0", 1, "Word Book", 1, 1);
        category("11", "10", 1, "Lesson 1", 1, 1);
        category("12", "10", 1, "Lesson 2", 2, 1);
        category("526", "11", 3, "At home", 1, 1);
        category("667", "12", 3, "Nature", 1, 1);
        category("20", "0", 2, "Work and Travel", 2, 0);
        category("2025", "20", 3, "Travel", 1, 1);
        category("1998", "20", 3, "Work", 2, 0);
        // The app list is reset to one entry for this app's own package.
        AppInfo.apps.clear();
        AppInfo.apps.add(new AppInfo(1, "Leitner", 1, "", 0, G.appPackageName, "", "", "", ""));
        // Reset so a role set by another test doesn't carry over.
        BaseActivity.userRole = 0;
        // Rebuilds wordLevels from the database once the static maps above are in place.
        WordRepository.init(Realm.getDefaultInstance());
    }

    @After
    public void answered() {
        Session.awaitRequests(); // no request of this test is answered in the next one
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, resume and visible. Idling the main looper then runs any
        // posted work before the assertions.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowMainLooper().idle();
        return activity;
    }

    private static Intent next(Activity from) {
        // Takes the next started intent off the queue, so each call uses one up. The non-null
        // check fails the test when no page was opened.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static void tapRow(RecyclerView list, int position, int id) {
        // A RecyclerView lays out no children until it is measured and laid out. Without this
        // fixed size, findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? row : row.findViewById(id)).performClick();
        // Runs the work the click posted, such as starting the next page.
        shadowMainLooper().idle();
    }

    private static Intent review(String categoryId, String wordId) {
        Intent intent = new Intent().putExtra("wordId", wordId);
        // With a null categoryId, the extra is left out entirely rather than set to null.
        return categoryId == null ? intent : intent.putExtra("categoryId", categoryId);
    }

    private static Word word(int id) {
        // Reads the stored row each time, so assertions see the levels and notes the page wrote.
        return Realm.getDefaultInstance().where(Word.class).equalTo("id", id).findFirst();
    }

    @Test
    public void aBookOpensItsCategoriesAndAWordList() {
        BooksActivity books = start(BooksActivity.class, new Intent());
        assertEquals("Word Book", ((TextView) books.findViewById(R.id.txt_bookTitle)).getText().toString());
        RecyclerView bookList = books.findViewById(R.id.discreteScrollView_book);
        // Two top-level books exist, 10 and 20, so the carousel holds two entries.
        assertEquals(2, bookList.getAdapter().getItemCount());
        books.findViewById(R.id.btn_start_learning).performClick();
        Intent toType1 = next(books);
        assertEquals(CategoryListType1Activity.class.getName(), toType1.getComponent().getClassName());

        CategoryListType1Activity lessons = start(CategoryListType1Activity.class, toType1);
        tapRow(lessons.findViewById(R.id.recycler_categoryType1), 0, 0);
        // Tapping lesson 11 opens the same list page for its children. That page then opens the
        // word list on its own, since its next intent is read without a tap.
        CategoryListType1Activity lesson = start(CategoryListType1Activity.class, next(lessons));
        Intent toWords = next(lesson);
        assertEquals(WordListActivity.class.getName(), toWords.getComponent().getClassName());

        WordListActivity words = start(WordListActivity.class, toWords);
        RecyclerView wordList = words.findViewById(R.id.recycler_wordList);
        // Category 526 holds nine words, the same count the card counter "1/9" shows in the card
        // test.
        assertEquals(9, wordList.getAdapter().getItemCount());
        // The regex keeps only the last segment of the breadcrumb, after "> ".
        assertEquals("At home", ((TextView) words.findViewById(R.id.txt_categoryTree)).getText().toString().replaceAll(".*> ", ""));
    }

    @Test
    public void aBookWhoseCategoriesHoldWordsOpensTheSecondListAndALockedCategoryOffersItsPackage() {
        BooksActivity.startBookLearning(Category.findById("20"), start(BooksActivity.class, new Intent()), false);
        // The intent is read from the application's shadow, not from an activity's.
        Intent toType2 = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CategoryListType2Activity.class.getName(), toType2.getComponent().getClassName());
        CategoryListType2Activity list = start(CategoryListType2Activity.class, toType2);
        RecyclerView rows = list.findViewById(R.id.recycler_categoryType2);
        // Row 1 is category 1998, which is not free, so its buy link shows. Row 0 is 2025, which
        // is free, so its link stays hidden.
        tapRow(rows, 1, 0);
        View lockedRow = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, lockedRow.findViewById(R.id.linear_goToBuyPackage).getVisibility());
        lockedRow.findViewById(R.id.linear_goToBuyPackage).performClick();
        assertEquals(BuyPackagesActivity.class.getName(), next(list).getComponent().getClassName());
        assertEquals(View.GONE, rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linear_goToBuyPackage).getVisibility());
    }

    @Test
    public void cardsPageThroughMeaningExamplesAndPronunciation() {
        // Opens the cards at word 1 within category 526.
        WordReviewActivity cards = start(WordReviewActivity.class, review("526", "1"));
        ViewPager pager = cards.findViewById(R.id.viewPager_card);
        assertEquals("1/9", ((TextView) cards.findViewById(R.id.txt_completedWords)).getText().toString());
        View card = pager.findViewWithTag("cardView0");
        assertEquals("house", ((TextView) card.findViewById(R.id.txt_frontWord)).getText().toString());
        assertEquals("خانه", ((TextView) card.findViewById(R.id.txt_meaning)).getText().toString());
        assertEquals("They live in a small house.", ((TextView) card.findViewById(R.id.txt_persianExample)).getText().toString());
        // Paging to card 1 updates the counter and the word on that card.
        pager.setCurrentItem(1);
        shadowMainLooper().idle();
        assertEquals("2/9", ((TextView) cards.findViewById(R.id.txt_completedWords)).getText().toString());
        assertEquals("kitchen", ((TextView) pager.findViewWithTag("cardView1").findViewById(R.id.txt_backWord)).getText().toString());

        SelectableTextView fullText = pager.findViewWithTag("cardView1").findViewById(R.id.txt_fullText);
        fullText.setText(""); // a text that shows nothing: a tap on it picks no word
        fullText.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The up event must still be consumed when no word lies under the touch.
        assertTrue(fullText.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0)));
    }

    @Test
    public void twoWordsGoIntoTheLeitnerBox() {
        WordReviewActivity cards = start(WordReviewActivity.class, review("526", "1"));
        // Each tap adds the current card's word; the levels of words 1 and 2 show the second tap
        // reached the next card.
        cards.findViewById(R.id.btn_addToLeitner).performClick();
        shadowMainLooper().idle();
        cards.findViewById(R.id.btn_addToLeitner).performClick();
        shadowMainLooper().idle();
        assertEquals(0, word(1).getLeitnerLevel());
        assertEquals(0, word(2).getLeitnerLevel());
        // counter counts levels 0-7 only, so exactly these two words are in the box.
        assertEquals(2, WordRepository.counter.get().count());
    }

    @Test
    public void aWordOfABookNotBoughtStaysOutOfTheBox() {
        assertTrue(WordRepository.canAddToLeitner(27));
        // Word 19 sits under 1998, whose package is offered below; neither 1998 nor its parent 20
        // is free.
        assertFalse(WordRepository.canAddToLeitner(19));
        WordReviewActivity cards = start(WordReviewActivity.class, review(null, "19"));
        cards.findViewById(R.id.btn_addToLeitner).performClick();
        shadowMainLooper().idle();
        assertEquals(-1, word(19).getLeitnerLevel());
        // The package for 1998 is registered only after the refusal, so the dialog's positive
        // button has a package to lead to.
        PackageItem work = new PackageItem();
        work.id = 2;
        PackageItem.packagesById.put(2, work);
        PackageItem.packages.put("1998", work);
        // The dialog shown on the refused add; its positive button opens BuyPackagesActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
        assertEquals(BuyPackagesActivity.class.getName(), next(cards).getComponent().getClassName());
        // the word's sheet offers the package of the word's book
        Category.current = Category.findById("1998");
        // Set before the sheet is shown, so it opens on word 19 within category 1998.
        WordRepository.selectedWordId = 19;
        new WordCardBottomSheet().show(cards.getSupportFragmentManager(), "addToCartBottomSheet");
        shadowMainLooper().idle();
        ((WordCardBottomSheet) cards.getSupportFragmentManager().findFragmentByTag("addToCartBottomSheet")).addToLeitnerIcon.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
        // The package id travels as a string extra: "2", the package registered above.
        assertEquals("2", next(cards).getStringExtra("package_id"));
    }

    @Test
    public void aCategoryReviewWithEveryWordInTheBoxCloses() {
        ArrayList<Word> inBox = new ArrayList<>();
        // Every word of 526 gets level 0 through saveWords, which also updates wordLevels, so
        // nothing is left to review.
        for (Word w : WordRepository.findWords("526")) {
            Word level = new Word();
            level.id = w.id;
            level.leitnerLevel = 0;
            inBox.add(level);
        }
        WordRepository.saveWords(Realm.getDefaultInstance(), inBox);
        // Only create runs. The page is already finishing after onCreate when every word is in the
        // box.
        assertTrue(Robolectric.buildActivity(WordReviewActivity.class, new Intent().putExtra("categoryId", "526")).create().get().isFinishing());
    }

    @Test
    public void theCardsPronounceDialogOpensAndClosesAndEachRecogniserIsReleased() {
        AppRunner.phoneServices(RuntimeEnvironment.getApplication());
        ActivityController<WordReviewActivity> review = Robolectric.buildActivity(WordReviewActivity.class, review("526", "1")).setup();
        WordReviewActivity cards = review.get();
        cards.findViewById(R.id.relative_pronounce).performClick();
        assertTrue(cards.pronounceDialog.isShowing());
        cards.pronounceDialog.findViewById(R.id.btn_finishPronunciation).performClick();
        assertFalse(cards.pronounceDialog.isShowing());
        // The first recogniser is kept so that, after pause and resume, the test can check it was
        // destroyed.
        SpeechRecognizer first = cards.speechRecognizer;
        review.pause().resume();
        assertTrue(shadowOf(first).isDestroyed());
    }

    @Test
    public void aNoteIsSavedOnTheCard() {
        WordReviewActivity cards = start(WordReviewActivity.class, review("526", "1"));
        View card = ((ViewPager) cards.findViewById(R.id.viewPager_card)).findViewWithTag("cardView0");
        card.findViewById(R.id.img_addNote).performClick();
        shadowMainLooper().idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The note dialog's input is the first child of its LinearLayout view.
        EditText input = (EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0);
        input.setText("my note");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowMainLooper().idle();
        // The note is written to the stored row and shown on the same card without a reload.
        assertEquals("my note", word(1).getUserNote());
        assertEquals("my note", ((TextView) card.findViewById(R.id.txt_userNote)).getText().toString());
    }

    @Test
    public void theWordSheetShowsAWordAndPutsItInTheBox() {
        // The sheet shows the word whose id is in selectedWordId; word 3 is "window".
        WordRepository.selectedWordId = 3;
        BooksActivity host = start(BooksActivity.class, new Intent());
        new WordCardBottomSheet().show(host.getSupportFragmentManager(), "addToCartBottomSheet");
        shadowMainLooper().idle();
        WordCardBottomSheet sheet = (WordCardBottomSheet) host.getSupportFragmentManager().findFragmentByTag("addToCartBottomSheet");
        assertEquals("window", sheet.wordText.getText().toString());
        sheet.addToLeitnerIcon.performClick();
        // No idle is needed here: the level is already 0 right after the click.
        assertEquals(0, word(3).getLeitnerLevel());
    }

    @Test
    public void theSearchFindsWordsByPartOfTheWordOrOfTheMeaning() {
        WordAutoCompleteAdapter adapter = new WordAutoCompleteAdapter(org.robolectric.RuntimeEnvironment.getApplication());
        adapter.getFilter().filter("kitch");
        // Filter results are published on the main looper, so it is idled before reading.
        shadowMainLooper().idle();
        assertEquals("kitchen", adapter.getItem(0).word);
        // A part of the Persian meaning finds the word as well.
        adapter.getFilter().filter("گذرنا");
        shadowMainLooper().idle();
        assertEquals("passport", adapter.getItem(0).word);
        adapter.getFilter().filter("qqq");
        shadowMainLooper().idle();
        // A text that matches nothing leaves the suggestion list empty.
        assertEquals(0, adapter.suggestions.size());
    }
}
