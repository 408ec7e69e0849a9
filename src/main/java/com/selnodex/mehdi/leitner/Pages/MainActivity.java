/*
 * Home screen of the app. setupExtraViews forwards to LeitnerBooksActivity when the intent asks
 * for it. onCreate does most of the setup: it may prompt for a backup and apply a stored font
 * scale. It also shows a showcase tip, lists newly available content grouped by category type in a
 * dialog, and binds the token and review views. onResume refreshes the Leitner counts and rebuilds
 * cards for recently reviewed books with their review and learning progress. Several goTo methods
 * set the shared BaseActivity.userRole before opening BooksActivity, while
 * goToReviewedBooksActivity passes an intent extra instead.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.HighSchool.R;

import model.AppInfo;
import model.Category;
import model.WordRepository;

import com.selnodex.mehdi.leitner.G;

import callbacks.BackupDialogClickListener;
import app.leitner.callbacks.DialogDismissListener;
import callbacks.BookOverviewClickListener;
import callbacks.DismissDialogClickListener;
import callbacks.NewContentDismissListener;

import util.AppSettings;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.adapter.CategoryListAdapter;

public class MainActivity extends BaseActivity {

    public TextView goToReviewBooksText, tokenCountText, reviewToSeeResultsText;
    public LinearLayout reviewedBooksOverviewLayout, earnMoneyLayout;
    /**
     * Number of whole days since the last backup, computed once in onCreate.
     */
    public long daysElapsed;
    /**
     * Smallest number of days without a backup that triggers the backup prompt.
     */
    public int minDays = 1;

    @Override
    public final void setupExtraViews() {
        // The extra defaults to false, so an intent without "goToLeitner" stays on this screen.
        Boolean shouldGoToLeitner = getIntent().getBooleanExtra("goToLeitner", false);
        if (shouldGoToLeitner) {
            Intent goToBooksIntent = new Intent(this, LeitnerBooksActivity.class);
            // REORDER_TO_FRONT brings an existing LeitnerBooksActivity instance forward instead of
            // stacking a new one.
            goToBooksIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(goToBooksIntent);
        }
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // toDays truncates, so 47 hours since the last backup counts as 1 day and 23 hours as 0.
        daysElapsed = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - AppSettings.lastBackupDate);
        // With minDays at 1, the prompt appears once a full day has passed and Leitner words
        // exist.
        if(daysElapsed >= minDays && BaseActivity.hasLeitnerWords) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getLocalizedString(this, R.string.dialog_logging_out_back_up_data_title));
            // The day count is passed to the string resource as text, e.g. "3".
            alertDialog.setMessage(getString(R.string.dialog_activity_main_should_back_up_data_desc, ""+daysElapsed));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getLocalizedString(this, R.string.btn_back_up), new BackupDialogClickListener(this));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getLocalizedString(this, R.string.btn_cancel), new DialogDismissListener());
            alertDialog.show();
        }

        checkStoragePermission(this);

        closeLayout.setVisibility(View.INVISIBLE);
        menuLayout.setVisibility(View.VISIBLE);

        if (AppSettings.fontHasChanged) {
            // The font size becomes a scale factor: fontSize 4 gives 0.4 + 0.6 = 1.0, and fontSize
            // 7 gives 1.3. The rounding to one decimal removes float noise such as 1.2999999.
            float percentage = (AppSettings.fontSize / 10.0f) + 0.60f;
            percentage = ((float) Math.round(percentage * 10.0f)) / 10.0f;

            applyFontScale(getResources().getConfiguration(), percentage);
        }

        closeLayout.setVisibility(View.INVISIBLE);

        // The Leitner-count tip is built only when WordRepository.counter reports a count above
        // zero.
        if(WordRepository.counter.get().count() > 0) {
            ShowcaseConfig config = new ShowcaseConfig();
            config.setDelay(100L);

            // The sequence key "mainActivityShowCase" is what the showcase library uses to
            // remember that this tour was shown.
            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "mainActivityShowCase");
            sequence.setConfig(config);

            MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(this);
            // leitnerCountText comes from BaseActivity, so the tip points at the shared Leitner
            // counter view.
            builder.setTarget(leitnerCountText);
            builder.setContentText(R.string.tour_main_activity_leitner_count);
            builder.withCircleShape();
            builder.setDismissOnTouch(true);
            builder.setShapePadding(insetDp);
            builder.renderOverNavigationBar();
            sequence.addSequenceItem(builder.build());

            sequence.start();
        }

        if(AppSettings.goToLeitner) {
            startActivity(new Intent(BaseActivity.currentActivity, LeitnerBooksActivity.class));
            // The flag is written back as false, so the jump to the Leitner books happens once;
            // this covers only the stored preference, not AppSettings.goToLeitner in memory.
            BaseActivity.prefsEditor.putBoolean("RefGoToLeitner", false);
            BaseActivity.prefsEditor.commit();
        }

        // searchAdapter belongs to BaseActivity; it is told to refresh once this screen's layout
        // is set.
        searchAdapter.notifyDataSetChanged();

        CardView goToBooksCard = (CardView) findViewById(R.id.card_goToBooks);

        RelativeLayout grammarRelativeLayout = (RelativeLayout) findViewById(R.id.relative_grammar);

        // The new-content dialog is built only when Category.newContentIds holds at least one id.
        if(Category.newContentIds.size() > 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_new_content_available, null, false);
            alertDialog.setView(dialogView);

            TextView bookText = (TextView) dialogView.findViewById(R.id.txt_book);
            bookText.setText(getLocalizedString(G.appContext, R.string.activity_main_books_txt));
            TextView listeningText = (TextView) dialogView.findViewById(R.id.txt_listening);
            listeningText.setText(getLocalizedString(G.appContext, R.string.activity_main_listening_txt));
            TextView readingText = (TextView) dialogView.findViewById(R.id.txt_reading);
            readingText.setText(getLocalizedString(G.appContext, R.string.activity_main_reading_txt));
            TextView grammarText = (TextView) dialogView.findViewById(R.id.txt_grammar);
            grammarText.setText(getLocalizedString(G.appContext, R.string.activity_main_grammar_txt));
            TextView learnEnglishText = (TextView) dialogView.findViewById(R.id.txt_learnEnglish);
            learnEnglishText.setText(getLocalizedString(G.appContext, R.string.activity_main_learn_english_txt));

            LinearLayout bookLayout = (LinearLayout) dialogView.findViewById(R.id.linear_book);
            LinearLayout listeningLayout = (LinearLayout) dialogView.findViewById(R.id.linear_listening);
            LinearLayout readingLayout = (LinearLayout) dialogView.findViewById(R.id.linear_reading);
            LinearLayout grammarLayout = (LinearLayout) dialogView.findViewById(R.id.linear_grammar);
            LinearLayout learnEnglishLayout = (LinearLayout) dialogView.findViewById(R.id.linear_learnEnglish);

            RecyclerView bookRecycler = (RecyclerView) dialogView.findViewById(R.id.recycler_book);
            RecyclerView listeningRecycler = (RecyclerView) dialogView.findViewById(R.id.recycler_listening);
            RecyclerView readingRecycler = (RecyclerView) dialogView.findViewById(R.id.recycler_reading);
            RecyclerView grammarRecycler = (RecyclerView) dialogView.findViewById(R.id.recycler_grammar);
            RecyclerView learnEnglishRecycler = (RecyclerView) dialogView.findViewById(R.id.recycler_learnEnglish);

            Button dismissDialogBtn = (Button) dialogView.findViewById(R.id.btn_dismissDialog);
            // The dismiss button gets the dialog itself, so tapping it can close the dialog.
            dismissDialogBtn.setOnClickListener(new DismissDialogClickListener(alertDialog));

            Integer type;
            RecyclerView.Adapter<CategoryListAdapter.CategoryViewHolder> adapter;
            // Maps each category type to the new categories of that type, so each section receives
            // one list.
            Map<Integer, List<Category>> categoryMap = new HashMap<>();
            List<Category> allCategoriesWithThisType;
            for(String bookId : Category.newContentIds) {
                // Each id in newContentIds must resolve to a category, because the result's id is
                // read straight away.
                Category category = Category.findById(Category.findById(bookId).id);
                type = category.type;
                allCategoriesWithThisType = new ArrayList<>();

                // Grouping example: ids whose categories have types 0, 0 and 2 end as {0: [first,
                // second], 2: [third]}.
                if(categoryMap.containsKey(type)) {
                    allCategoriesWithThisType = categoryMap.get(type);
                }

                allCategoriesWithThisType.add(category);
                categoryMap.put(type, allCategoriesWithThisType);
            }

            for(Map.Entry<Integer, List<Category>> entry : categoryMap.entrySet()) {
                type = entry.getKey();
                allCategoriesWithThisType = entry.getValue();
                // Only types 0, 1, 2, 3 and 100 have a section. Categories of any other type are
                // grouped but not shown, and only sections whose type appears are made visible
                // here.
                switch (type) {
                    case 0:
                        bookLayout.setVisibility(View.VISIBLE);
                        adapter = new CategoryListAdapter(this, allCategoriesWithThisType);
                        adapter.notifyDataSetChanged();
                        // Each section lists its categories in a vertical, non-reversed list.
                        bookRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                        bookRecycler.setAdapter(adapter);
                        break;

                    case 1:
                        listeningLayout.setVisibility(View.VISIBLE);
                        adapter = new CategoryListAdapter(this, allCategoriesWithThisType);
                        adapter.notifyDataSetChanged();
                        listeningRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                        listeningRecycler.setAdapter(adapter);
                        break;

                    case 2:
                        readingLayout.setVisibility(View.VISIBLE);
                        adapter = new CategoryListAdapter(this, allCategoriesWithThisType);
                        adapter.notifyDataSetChanged();
                        readingRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                        readingRecycler.setAdapter(adapter);
                        break;

                    case 3:
                        grammarLayout.setVisibility(View.VISIBLE);
                        adapter = new CategoryListAdapter(this, allCategoriesWithThisType);
                        adapter.notifyDataSetChanged();
                        grammarRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                        grammarRecycler.setAdapter(adapter);
                        break;

                    case 100:
                        learnEnglishLayout.setVisibility(View.VISIBLE);
                        adapter = new CategoryListAdapter(this, allCategoriesWithThisType);
                        adapter.notifyDataSetChanged();
                        learnEnglishRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                        learnEnglishRecycler.setAdapter(adapter);
                        break;
                }
            }

            alertDialog.show();
            // The dismiss listener is attached after show() and still runs when the dialog is
            // later closed.
            alertDialog.setOnDismissListener(new NewContentDismissListener());
        }

        reviewedBooksOverviewLayout = (LinearLayout) findViewById(R.id.linear_reviewedBooksOverview);

        LinearLayout reviewedBooksBox = (LinearLayout) findViewById(R.id.linear_reviewedBooksBox);

        goToReviewBooksText = (TextView) findViewById(R.id.txt_goToReviewBooks);

        reviewToSeeResultsText = (TextView) findViewById(R.id.txt_reviewToSeeResults);

        tokenCountText = (TextView) findViewById(R.id.txt_tokenCount);
        // The token count view shows BaseActivity.pendingResultCode, and onResume sets it again.
        tokenCountText.setText(BaseActivity.pendingResultCode + "");

        TextView tokenIntroductionText = (TextView) findViewById(R.id.txt_tokenIntroduction);
        tokenIntroductionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // currentActivity is used as the context for starting the token introduction
                // screen.
                Intent goToTokenIntroductionIntent = new Intent(currentActivity, TokenIntroductionActivity.class);
                startActivity(goToTokenIntroductionIntent);
            }
        });

        earnMoneyLayout = (LinearLayout) findViewById(R.id.linear_earnMoney);
        // The earn-money section is hidden only when hasEarnMoneyMode is 0; any other value leaves
        // it as the layout defines it.
        if(AppInfo.findCurrentApp().hasEarnMoneyMode == 0) {
            earnMoneyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // updateLeitnerCounts runs on every resume, so counts changed on other screens show on
        // return.
        updateLeitnerCounts();

        // AppSettings.reviewedBooks holds category ids separated by commas, e.g. "4,9,12" splits
        // into three ids.
        List<String> reviewedBooks = Arrays.asList(AppSettings.reviewedBooks.split(","));
        ArrayList<Category> reviewedCategories = new ArrayList<>();
        for(String id : reviewedBooks) {
            reviewedCategories.add(Category.findById(id));
        }
        Collections.reverse(reviewedCategories);

        tokenCountText.setText(BaseActivity.pendingResultCode + "");
        // An empty reviewedBooks string shows the "review to see results" text and hides the
        // overview and its link.
        if(AppSettings.reviewedBooks.equals("") || AppSettings.reviewedBooks == null) {
            goToReviewBooksText.setVisibility(View.GONE);
            reviewToSeeResultsText.setVisibility(View.VISIBLE);
            reviewedBooksOverviewLayout.setVisibility(View.GONE);
        }else{
            goToReviewBooksText.setVisibility(View.VISIBLE);
            reviewedBooksOverviewLayout.setVisibility(View.VISIBLE);
            reviewToSeeResultsText.setVisibility(View.GONE);

            // Asks Category for the five most recently reviewed categories to fill the overview.
            ArrayList<Category> topFiveReviewedCategory = Category.getLastReviewed(5);
            LayoutInflater layoutInflater;
            View bookOverviewItem;

            // Old cards are removed first, so repeated resumes do not stack duplicates.
            reviewedBooksOverviewLayout.removeAllViews();
            for(Category category : topFiveReviewedCategory) {
                // Null entries from getLastReviewed are skipped rather than drawn as cards.
                if(category == null) continue;

                layoutInflater = LayoutInflater.from(currentActivity);
                bookOverviewItem = layoutInflater.inflate(R.layout.activity_main_book_overview_item, null, false);

                bookOverviewItem.setOnClickListener(new BookOverviewClickListener(category));

                // The item's views are found by tag, not id, so the item layout must carry these
                // exact tags.
                ImageView bookImageView = (ImageView) bookOverviewItem.findViewWithTag("img_book");
                // Every ".jpg" in the name is removed before loading, e.g. "cat.jpg" becomes
                // "cat".
                loadWordImage(currentActivity, category.imageName.replace(".jpg", ""), 2, bookImageView);

                TextView bookName = (TextView) bookOverviewItem.findViewWithTag("txt_bookName");
                bookName.setText(category.title);

                List<?> words = Category.getWords(category);
                List<?> reviewedWords = Category.getReviewedWords(category);
                List<?> learnedWords = Category.getLearnedWords(category);

                ProgressBar reviewProgress = (ProgressBar) bookOverviewItem.findViewWithTag("progressBar_categoryProgressReviewed");
                // Both bars use the book's total word count as their maximum. For example, 40
                // words, 25 reviewed and 10 learned give a review bar at 25 of 40, a learn bar at
                // 10 of 40 and the text "25/40".
                reviewProgress.setMax(words.size());
                reviewProgress.setProgress(reviewedWords.size());

                ProgressBar learnProgress = (ProgressBar) bookOverviewItem.findViewWithTag("progressBar_categoryProgressLearned");
                learnProgress.setMax(words.size());
                learnProgress.setProgress(learnedWords.size());

                TextView progressText = (TextView) bookOverviewItem.findViewWithTag("txt_categoryProgress");
                progressText.setText(reviewedWords.size() + "/" + words.size());

                reviewedBooksOverviewLayout.addView(bookOverviewItem);
            }
        }
    }

    public void goToBooksActivity(View v) {
        // userRole 0 is set before BooksActivity opens; the listening and learn-English entries
        // set other values.
        BaseActivity.userRole = 0;
        startActivity(new Intent(this, BooksActivity.class));
    }

    public void goToReadingListActivity(View v) {
    }

    public void goToListeningListActivity(View v) {
        // The listening entry stores Category.TYPE_LISTENING as the user role.
        BaseActivity.userRole = Category.TYPE_LISTENING;
        startActivity(new Intent(this, BooksActivity.class));
    }

    public void goToLearnEnglishActivity(View v) {
        BaseActivity.userRole = Category.ROLE_LEARN_ENGLISH;
        startActivity(new Intent(this, BooksActivity.class));
    }

    public void goToGrammarActivity(View v) {
    }

    public void goToReviewedBooksActivity(View v) {
        Intent goToBooksActivityIntent = new Intent(currentActivity, BooksActivity.class);
        // userRole is left unchanged here, so it keeps whatever value was last set.
        goToBooksActivityIntent.putExtra("shouldShowReviewedBooks", true);
        startActivity(goToBooksActivityIntent);
    }
}
