/*
 * Shows the categories under one parent category as rows of tappable cells in a vertical
 * RecyclerView, with a tooltip panel that opens under a tapped cell and leads to a test, a word
 * list, a dialog or reading review, or a game. onCreate loads the categories for the intent's
 * parentCategoryId; for userRole 0 it instead builds a tree of rows (lesson cells, an optional
 * extra test row and a game row) sized by the unit's word count. onResume rebuilds the adapter
 * and, after a delay, scrolls back to a pending cell. The static fields hold the selection and the
 * views that showTooltip, updateTooltipTitle, updateReviewDialogVisibility and the button
 * listeners share. showTooltip reads currentCategoryId instead of deriving it from the tapped
 * view, so that id must be set before each call.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LearnCategoryAdapter;
import callbacks.ScrollListener;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.Elements.GlideGifView;
import com.selnodex.mehdi.leitner.G;

import util.AppSettings;

import io.realm.Realm;
import io.realm.RealmResults;

import model.BookRegistry;
import model.Category;
import model.CategoryProgress;
import model.ReadingItem;
import model.Word;
import model.WordRepository;

import util.ExerciseTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class LearnEnglishCategoriesActivity extends BaseActivity {

    /**
     * Adapter position of the selected cell; onResume passes it to scrollToPosition once the
     * scroll position has been restored.
     */
    public static int selectedIndex;
    /**
     * Replaced with a new empty list on every onResume.
     */
    public static CopyOnWriteArrayList visibleItems;
    public ArrayList categoryItems = new ArrayList();
    public static LearnCategoryAdapter unitAdapter;
    public static View selectedView;
    public static LinearLayout tooltipArrowLayout;
    public static LinearLayout tooltipLayout;
    public static boolean tooltipVisible;
    public static boolean testsEnabled = true;
    /**
     * Key for lessonCompletionMap, CategoryProgress.progressMap, ReadingItem.itemsByCategory and
     * AppSettings.learnedCategoryMap. For role 0 it has the form unit.id + "r" + row + "c" +
     * column, or "g" + game for game cells, as built in onCreate; onCreate resets it to "0".
     */
    public static String currentCategoryId;
    public static String lastCategoryId;
    public static RecyclerView unitsRecyclerView;
    public static TextView tooltipTitleText;
    /**
     * Maps a category id to a Boolean that gates the tooltip. showTooltip unboxes the value
     * directly, so an id with no entry throws, and the catch there ends the call with no toast.
     */
    public static HashMap lessonCompletionMap = new HashMap();
    /**
     * Emptied in onCreate; a selected id found here gets the under-development toast instead of
     * the tooltip.
     */
    public static ArrayList underDevelopmentIds;
    public static LinearLayout reviewWordsButton;
    public static TextView reviewDialogText;
    public static LinearLayout reviewDialogButton;
    public static boolean canGoToTest = true;
    public static boolean hasPendingScroll;
    /**
     * Together with pendingColumn, names the cell that onResume looks up by tag; when both are 0
     * nothing is restored.
     */
    public static int pendingRow;
    public static int pendingColumn;
    public static View selectedCategoryView;
    public static int selectedRow;
    public LinearLayout hintsButton;
    public static String parentCategoryId;
    public AlertDialog gameTypeDialog;
    public RelativeLayout categoryCircleLayout;
    /**
     * Stays false until the delayed lookup in onResume finds the pending cell. After that, later
     * resumes scroll directly to selectedIndex and selectedRow.
     */
    public boolean hasRestoredScroll = false;
    public static boolean isCaredScrollOnLeave;


    /**
     * Returns true as soon as one word for unitCode has a translation that is neither null nor the
     * literal text "null". An empty result gives false. onCreate uses this to decide whether a row
     * gets a third lesson cell and an extra test row.
     */
    public static boolean hasEntries(String unitCode) {
        List<Word> words = WordRepository.findWords(unitCode);
        for (Word word : words) {
            if (word.getTranslation() != null && !word.getTranslation().equals("null")) {
                return true;
            }
        }
        return false;
    }

    public static void hideTooltip() {
        // A zero-duration ZoomOut hides the panel and arrow at once. Clearing tooltipVisible makes
        // the next showTooltip replay the BounceIn entrance.
        YoYo.with(Techniques.ZoomOut).delay(0).duration(0).playOn(tooltipLayout);
        YoYo.with(Techniques.ZoomOut).delay(0).duration(0).playOn(tooltipArrowLayout);
        tooltipVisible = false;
    }

    /**
     * Builds the tooltip heading from currentCategoryId. For role 0 the digits after the first "c"
     * or "g" pick the text: "5r2c3" gives 3 and the lesson-3 title, and "5r2g1" gives the spelling
     * bee title. Cells 4 and 5 match no branch and leave the title empty. For other roles it shows
     * the title of the category's parent.
     */
    public static void updateTooltipTitle() {
        String tooltipTitle = "";
        if (userRole == 0) {
            if (currentCategoryId.contains("c")) {
                // parseInt throws if anything other than digits follows the "c", for example when
                // the unit id itself contains a "c".
                int lessonNumber = Integer.parseInt(currentCategoryId.substring(currentCategoryId.indexOf("c") + 1, currentCategoryId.length()));
                if (lessonNumber == 1) {
                    tooltipTitle = BaseActivity.getLocalizedString(currentActivity, R.string.dialog_learn_english_book_words_title_lesson_1);
                } else if (lessonNumber == 2) {
                    tooltipTitle = BaseActivity.getLocalizedString(currentActivity, R.string.dialog_learn_english_book_words_title_lesson_2);
                } else if (lessonNumber == 3) {
                    tooltipTitle = BaseActivity.getLocalizedString(currentActivity, R.string.dialog_learn_english_book_words_title_lesson_3);
                }
            }
            if (currentCategoryId.contains("g")) {
                int gameNumber = Integer.parseInt(currentCategoryId.substring(currentCategoryId.indexOf("g") + 1, currentCategoryId.length()));
                if (gameNumber == 1) {
                    tooltipTitle = BaseActivity.getLocalizedString(currentActivity, R.string.dialog_learn_english_game_spelling_bee_title);
                } else if (gameNumber == 2) {
                    tooltipTitle = BaseActivity.getLocalizedString(currentActivity, R.string.dialog_learn_english_game_hang_man_title);
                }
            }
        } else {
            Category unit = Category.findById(Category.parentOf(currentCategoryId));
            tooltipTitle = unit.title;
        }
        tooltipTitleText.setText(G.toPersianDigits(tooltipTitle));
    }

    public static void showPronunciationDialog() {

        // initiate the dialog box
        AlertDialog dialog = new AlertDialog.Builder(BaseActivity.currentActivity, R.style.AlertDialogCustom).create();

        String yesText = BaseActivity.getLocalizedString(currentActivity, R.string.btn_confirm);
        String noText = BaseActivity.getLocalizedString(currentActivity, R.string.btn_no);
        String title = BaseActivity.getLocalizedString(currentActivity, R.string.dialog_enable_pronunciation_title);
        String message = BaseActivity.getLocalizedString(currentActivity, R.string.dialog_enable_pronunciation_message);

        TextView titleView = new TextView(currentActivity);
        titleView.setText(title);
        titleView.setPadding(50, 50, 50, 50);
        titleView.setTextColor(currentActivity.getResources().getColor(R.color.colorTextLight));
        titleView.setGravity(Integer.parseInt(BaseActivity.getLocalizedString(currentActivity, R.string.left_right_dir)));
        titleView.setTextSize(20);

        dialog.setCustomTitle(titleView);
        dialog.setTitle(title);
        dialog.setMessage(message);

        // On confirm, the pronunciation flag is saved to preferences and both in-memory copies are
        // set. Then showTooltip is replayed with the stored selection, so the check that opened
        // this dialog now passes and the tooltip appears.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, yesText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefsEditor.putBoolean("RefEnablePronunciationTests", true);
                AppSettings.pronunciationTestsEnabled = true;
                testsEnabled = true;
                prefsEditor.commit();
                showTooltip(selectedCategoryView, selectedIndex, selectedRow, true);
            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, noText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The message TextView is looked up only after show(), because an AlertDialog builds its
        // content views when it is first shown.
        dialog.show();

        TextView message_tv = dialog.findViewById(android.R.id.message);
        message_tv.setGravity(Integer.parseInt(BaseActivity.getLocalizedString(currentActivity, R.string.left_right_dir)));
        message_tv.setTextSize(12);
    }

    /**
     * Scrolls the tapped cell into place and, when scroll is true, runs these gates in order:
     * under development, review-button update, lesson completion, pronunciation setting. Only then
     * does it place and animate the tooltip. Any exception, such as a null source, an
     * uninitialised static view or a missing map entry, is swallowed by the catch at the end, so
     * the call stops silently partway through.
     */
    public static void showTooltip(View source, int selectedIndex, int selectedRow, boolean scroll) {

        try {
            LearnEnglishCategoriesActivity.selectedRow = selectedRow;
            LearnEnglishCategoriesActivity.selectedIndex = selectedIndex;
            // The string is discarded, but source.getTag() throws when source is null, which ends
            // the call through the catch. This is the path taken when onResume's tag lookup finds
            // no cell.
            Objects.toString(source.getTag());
            selectedCategoryView = source;
            Rect r = new Rect();
            source.getDrawingRect(r);
            // Converts the cell's bounds into RecyclerView coordinates so that rectTop and
            // rectLeft can place the tooltip views, which are positioned relative to the list.
            unitsRecyclerView.offsetDescendantRectToMyCoords(source, r);
            final int rectTop = r.top;
            final int rectLeft = r.left;
            // Scrolls so the cell ends up 140 px below the top over 200 ms; a cell at top 600
            // scrolls by 460. rectTop is captured before this scroll and is reused for the tooltip
            // position below.
            unitsRecyclerView.smoothScrollBy(0, rectTop - 140, new LinearInterpolator(), 200);

            // With scroll false, only the selection fields and the scroll are applied; onResume
            // uses this when it restores a position.
            if (!scroll) {
                return;
            }

            if (underDevelopmentIds.contains(currentCategoryId)) {
                Toast.makeText(currentActivity, BaseActivity.getLocalizedString(G.appContext, R.string.toast_learn_activity_under_development), Toast.LENGTH_SHORT).show();
                return;
            }

            updateReviewDialogVisibility();

            if (source != selectedView)
                hideTooltip();

            if (!(Boolean) lessonCompletionMap.get(currentCategoryId)) {
                Toast.makeText(G.appContext, BaseActivity.getLocalizedString(G.appContext, R.string.toast_learn_activity_should_learn_prev_lessons_first), Toast.LENGTH_SHORT).show();
                return;
            }

            final boolean testEnabled;
            CategoryProgress progress = (CategoryProgress) CategoryProgress.progressMap.get(currentCategoryId);
            // A test counts as unlocked only when progress exists, has at least one phrase, and
            // every phrase scores 4 or 5. Scores [5, 4, 3] stop at the 3 and give false, and an
            // empty list also gives false.
            boolean allLearned = true;
            if (progress != null) {
                List<CategoryProgress.PhraseEntry> phraseList = new ArrayList<>(progress.items);
                if (phraseList.size() != 0) {
                    for (int i = 0; i < phraseList.size(); i++) {
                        if (phraseList.get(i).score != 5 && phraseList.get(i).score != 4) {
                            allLearned = false;
                            break;
                        }
                    }
                } else
                    allLearned = false;
            } else
                allLearned = false;

            testEnabled = allLearned;

            // When the test would be unlocked but pronunciation tests are off, the user is asked
            // to enable them and the tooltip is not shown yet; confirming calls showTooltip again.
            if (testEnabled && !testsEnabled) {
                showPronunciationDialog();
                return;
            }

            // The entrance animation runs only for a different cell or a hidden tooltip, so
            // tapping the open cell again does not replay it.
            if (source != selectedView || !tooltipVisible) {
                tooltipVisible = true;
                YoYo.with(Techniques.BounceIn).delay(0).duration(300).pivotX(rectLeft).playOn(tooltipLayout);
                YoYo.with(Techniques.BounceIn).pivotX(rectLeft).delay(0).duration(300).playOn(tooltipArrowLayout);
                // Centres the arrow under the cell, offset by 30 px: a cell at left 100 with width
                // 200 puts the arrow at x 170. The arrow sits 5 px and the panel 10 px below the
                // cell's bottom edge.
                tooltipArrowLayout.setX(rectLeft + source.getMeasuredWidth() / 2 - 30);
                tooltipArrowLayout.setY(rectTop + source.getMeasuredHeight() + 5);
                tooltipLayout.setY(rectTop + source.getMeasuredHeight() + 10);
            }

            tooltipLayout.performClick();
            tooltipLayout.requestFocus();

            updateTooltipTitle();
            // Recorded after the checks above, so the next call can tell whether the same cell was
            // tapped again.
            selectedView = source;

            // The word-review button is shown only when the repository returns at least one word
            // for this category id.
            List<Word> relatedWords = WordRepository.findWords("" + currentCategoryId);
            reviewWordsButton.setVisibility(View.VISIBLE);
            if (relatedWords == null) {
                reviewWordsButton.setVisibility(View.GONE);
            } else if (relatedWords.size() == 0) {
                reviewWordsButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the review button only when progress exists, the learned-map status for the category
     * is exactly "d-f", and reading items exist. If the status is "d-f" but there are no items,
     * the status is rewritten to "t-f" and saved, and the button is hidden.
     */
    public static void updateReviewDialogVisibility() {
        CategoryProgress progress = (CategoryProgress) CategoryProgress.progressMap.get(currentCategoryId);

        if (progress == null) {
            reviewDialogButton.setVisibility(View.GONE);
        } else {
            if (!AppSettings.learnedCategoryMap.containsKey("" + currentCategoryId)) {
                reviewDialogButton.setVisibility(View.GONE);
            } else if (!AppSettings.learnedCategoryMap.get("" + currentCategoryId).equals("d-f")) {
                reviewDialogButton.setVisibility(View.GONE);
            } else {
                List<ReadingItem> itemList = (List<ReadingItem>) ReadingItem.itemsByCategory.get(currentCategoryId);
                if (itemList == null) {
                    AppSettings.learnedCategoryMap.put("" + currentCategoryId, "t-f");
                    BaseActivity.saveLearnedCategoryMap(AppSettings.learnedCategoryMap);
                    reviewDialogButton.setVisibility(View.GONE);
                } else {
                    // The button label follows the first item's exercise ordinal: 0 selects the
                    // dialog text and 1 the reading text. Any other value keeps the label from the
                    // last update.
                    int type = ExerciseTypes.ordinal(itemList.get(0).type);
                    switch (type) {
                        case 0:
                            reviewDialogText.setText(BaseActivity.getLocalizedString(currentActivity, R.string.activity_learn_english_categories_txt_review_dialog));
                            break;
                        case 1:
                            reviewDialogText.setText(BaseActivity.getLocalizedString(currentActivity, R.string.activity_learn_english_categories_txt_review_reading));
                            break;
                    }
                    reviewDialogButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Called with a View, as used by a layout onClick. It needs gameTypeDialog to exist already,
     * which happens only after the chooser has been opened from categoryCircleLayout in onResume.
     */
    public void goToHangManGame(View view) {
        Intent hangManGame = new Intent(G.appContext, HangmanGameActivity.class);
        hangManGame.putExtra("fromLearnEnglish", true);
        hangManGame.putExtra("parentCategoryId", parentCategoryId);
        startActivity(hangManGame);
        if (gameTypeDialog.isShowing()) {
            gameTypeDialog.dismiss();
        }
    }

    public void goToSpellingBeeGame(View view) {
        Intent spellingBeeGame = new Intent(G.appContext, SpellingBeeGameActivity.class);
        spellingBeeGame.putExtra("fromLearnEnglish", true);
        spellingBeeGame.putExtra("parentCategoryId", parentCategoryId);
        startActivity(spellingBeeGame);
        if (gameTypeDialog.isShowing()) {
            gameTypeDialog.dismiss();
        }
    }

    public void goToWordSearchGame(View view) {
        Intent wordSearchGame = new Intent(G.appContext, WordSearchActivity.class);
        wordSearchGame.putExtra("parentCategoryId", parentCategoryId);
        // Sets the word search mode (Persian meanings) before the word search opens.
        wordSearchMode = 2;
        startActivity(wordSearchGame);
        if (gameTypeDialog.isShowing()) {
            gameTypeDialog.dismiss();
        }
    }

    /**
     * Asks whether to download the unit's listening clips. On confirm it sets the shared request
     * fields (progress flag, request method, URL with the unit id and loginToken) and then calls
     * downloadImages.
     */
    public final void showDownloadListeningDialog(final String unitId) {

        // initiate the dialog box
        AlertDialog dialog = new AlertDialog.Builder(LearnEnglishCategoriesActivity.this, R.style.AlertDialogCustom).create();

        String yesText = BaseActivity.getLocalizedString(LearnEnglishCategoriesActivity.this, R.string.btn_confirm);
        String noText = BaseActivity.getLocalizedString(LearnEnglishCategoriesActivity.this, R.string.btn_no);
        String title = BaseActivity.getLocalizedString(LearnEnglishCategoriesActivity.this, R.string.dialog_download_listening_files_title);
        String message = BaseActivity.getLocalizedString(LearnEnglishCategoriesActivity.this, R.string.dialog_download_listening_files_desc);

        TextView titleView = new TextView(LearnEnglishCategoriesActivity.this);
        titleView.setText(title);
        titleView.setPadding(50, 50, 50, 50);
        titleView.setTextColor(getResources().getColor(R.color.colorTextLight));
        titleView.setGravity(Integer.parseInt(BaseActivity.getLocalizedString(LearnEnglishCategoriesActivity.this, R.string.left_right_dir)));
        titleView.setTextSize(20);

        dialog.setCustomTitle(titleView);
        dialog.setTitle(title);
        dialog.setMessage(message);

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, yesText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDownloadProgress = true;
                requestMethod = 1;
                downloadUrl = G.apiUrl + "/getListeningCategorySoundClip/" + unitId + "?Authorization=" + loginToken;
                // "0" is the id set in onCreate before any cell is chosen. For it the request
                // fields are still set, but no download starts.
                if (!unitId.equals("0")) {
                    downloadImages();
                }
            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, noText, new NegativeButtonListener());

        dialog.show();

        TextView message_tv = dialog.findViewById(android.R.id.message);
        message_tv.setGravity(Integer.parseInt(BaseActivity.getLocalizedString(LearnEnglishCategoriesActivity.this, R.string.left_right_dir)));
        message_tv.setTextSize(12);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_english_categories);
        hintsButton = findViewById(R.id.linear_goToHints);
        hintsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent hints = new Intent(G.appContext, LearnEnglishLessonHints.class);
                startActivity(hints);
            }
        });

        // These statics outlive any single activity instance, so they are reset here to drop the
        // selection and completion state left by an earlier instance.
        underDevelopmentIds = new ArrayList();
        selectedView = null;
        currentCategoryId = "0";
        lastCategoryId = "0";
        lessonCompletionMap = new HashMap();
        Category unit = null;

        parentCategoryId = getIntent().getStringExtra("parentCategoryId");
        unit = Category.findById(parentCategoryId);

        // Other roles use the stored categories as they are; role 0 replaces this list below with
        // a generated tree.
        categoryItems = Category.findByRoleAndParent(userRole, parentCategoryId);

        if (userRole == 0) {

            String code;
            // Word lookups use a code rather than the raw unit id: when the id contains "r" or
            // "c", it is the unit's full code cut at its first "r"; otherwise it is the id itself.
            if (unit.id.contains("r") || unit.id.contains("c")) {
                code = unit.fullCode().substring(0, unit.fullCode().indexOf("r"));
            } else
                code = unit.id;
            List<Word> words = WordRepository.findWords(code);
            ArrayList<Category> newUnits = new ArrayList();
            Category root = new Category("0", 0, unit.id, 0, unit.title, "", 0, "", unit.order, unit.order, unit.colorStart, unit.colorEnd);

            // Kept as a float so the division below is not truncated. For example, 25 words at 10
            // per row gives ceil(2.5) = 3 rows.
            float itemCount = words.size();

            ArrayList<Category> columns = new ArrayList<>();

            for (int i = 1; i <= Math.ceil(itemCount / Category.ITEMS_PER_ROW); i++) {
                Category newRow = new Category("" + i, i, unit.id, 0, "Row" + i, "", 0, "", unit.order, unit.order, unit.colorStart, unit.colorEnd);
                ArrayList<Category> rows = new ArrayList<>();
                // A row normally gets cells c1 and c2 (j < 3). It gets c3 as well (j < 4) when
                // that row's c1 has translated words. The lookup uses code while the new ids use
                // unit.id.
                int columnMax = 3;
                boolean hasEntries = hasEntries(code + "r" + i + "c1");
                if (hasEntries)
                    columnMax = 4;
                for (int j = 1; j < columnMax; j++) {
                    Category newColumn = new Category(unit.id + "r" + i + "c" + j, j, unit.id, 0, "", "", 0, "", unit.order, unit.order, unit.colorStart, unit.colorEnd);
                    rows.add(newColumn);
                }
                newRow.children = rows;
                columns.add(newRow);
                // When c1 has entries, a second row with cells c4 and c5 (k from 4 to below 6)
                // follows, titled "MoreTestsRow" + i.
                columnMax = 6;
                if (hasEntries(code + "r" + i + "c1")) {
                    ArrayList<Category> moreTests = new ArrayList<>();
                    for (int k = 4; k < columnMax; k++) {
                        Category newColumn = new Category(unit.id + "r" + i + "c" + k, k, unit.id, 0, "", "", 0, "", unit.order, unit.order, unit.colorStart, unit.colorEnd);
                        moreTests.add(newColumn);
                    }
                    newRow = new Category("" + i, i, unit.id, 0, "MoreTestsRow" + i, "", 0, "", unit.order, unit.order, unit.colorStart, unit.colorEnd);
                    newRow.children = moreTests;
                    columns.add(newRow);
                }
                // Every generated row ends with a game row holding g1 and g2. A row with entries
                // yields [c1,c2,c3], [c4,c5], [g1,g2]; one without yields [c1,c2], [g1,g2].
                newRow = new Category("" + i, i, unit.id, 0, "GameRow" + i, "", 0, "", unit.order, unit.order, unit.colorStart, unit.colorEnd);
                ArrayList<Category> games = new ArrayList<>();
                Category game1 = new Category(unit.id + "r" + i + "g1", i, unit.id, 0, "", "", 0, "", unit.order, unit.order, unit.colorStart, unit.colorEnd);
                Category game2 = new Category(unit.id + "r" + i + "g2", i, unit.id, 0, "", "", 0, "", unit.order, unit.order, unit.colorStart, unit.colorEnd);
                games.add(game1);
                games.add(game2);
                newRow.children = games;
                columns.add(newRow);
            }
            // All rows hang under one synthetic root with id "0", and that root becomes the only
            // top-level item given to the adapter.
            root.children = columns;
            newUnits.add(root);
            categoryItems = newUnits;
            hintsButton.setVisibility(View.GONE);
        }
        // Removes Category.ROOT if the list holds it, then orders the list with
        // CategoryComparator.
        categoryItems.remove(Category.ROOT);
        Collections.sort(categoryItems, new CategoryComparator());
        if (categoryItems.size() > 0) {
            // The first category gets the "t-f" status if it has none, and the map is saved at
            // once, so the first entry always starts with a recorded status.
            if (!AppSettings.learnedCategoryMap.containsKey("" + ((Category) categoryItems.get(0)).id)) {
                AppSettings.learnedCategoryMap.put("" + ((Category) categoryItems.get(0)).id, "t-f");
                BaseActivity.saveLearnedCategoryMap(AppSettings.learnedCategoryMap);
            }
        }

        tooltipArrowLayout = findViewById(R.id.linear_tooltipArrow);
        tooltipLayout = findViewById(R.id.linear_tooltip);
        tooltipTitleText = findViewById(R.id.txt_toolTipTitle);

        LinearLayout goToTest = findViewById(R.id.linear_goToLearnEnglishTest);
        goToTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                canGoToTest = true;

                // canGoToTest ends false only when the current id already has the status "t-f" or
                // "d-f"; a missing entry or any other status gives true.
                if (!AppSettings.learnedCategoryMap.containsKey("" + currentCategoryId) || (!AppSettings.learnedCategoryMap.get("" + currentCategoryId).equals("t-f") && !AppSettings.learnedCategoryMap.get("" + currentCategoryId).equals("d-f"))) {
                    canGoToTest = true;
                } else {
                    canGoToTest = false;
                }

                // The on-disk list of listening media is rescanned on every tap, so files
                // downloaded since the last tap are found by the checks below.
                ReadingItem.listeningFiles = BaseActivity.listFileNames("/listening", ".mp3/.MP3/.mp4/.MP4/.mpeg/.MPEG/.mpeg4/.MPEG4/.mov/.MOV/.mkv/.MKV");
                List<ReadingItem> itemList = (List<ReadingItem>) ReadingItem.itemsByCategory.get(currentCategoryId);

                List<String> filesList = new ArrayList<>();
                if (CategoryProgress.progressMap.get(currentCategoryId) != null) {
                    // Phrase file names from the category's progress are checked as well; they
                    // stay empty when no progress exists.
                    filesList = ((CategoryProgress) CategoryProgress.progressMap.get(currentCategoryId)).phrases;
                }
                // Game cells open their game directly, 1 for spelling bee and 2 for hangman. Any
                // other game number starts nothing, and no download check runs.
                if (currentCategoryId.contains("g")) {
                    int gameNumber = Integer.parseInt(currentCategoryId.substring(currentCategoryId.indexOf("g") + 1, currentCategoryId.length()));
                    if (gameNumber == 1) {
                        Intent spellingBeeGame = new Intent(G.appContext, SpellingBeeGameActivity.class);
                        spellingBeeGame.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(spellingBeeGame);
                    } else if (gameNumber == 2) {
                        Intent hangmanGame = new Intent(G.appContext, HangmanGameActivity.class);
                        hangmanGame.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(hangmanGame);
                    }
                }
                else if (itemList != null || filesList.size() > 0) {
                    // a missing listening file asks the user to download the unit's clips first
                    if (itemList != null)
                        for (ReadingItem item : itemList) {
                            // Items whose audio name is empty or the text "null" need no file. The
                            // first name not found on disk opens the download dialog and ends the
                            // click.
                            if (ReadingItem.listeningFiles.contains(item.audioFile) || item.audioFile.equals("") || item.audioFile.toLowerCase().equals("null") || item.audioFile.length() <= 0)
                                continue;
                            else {
                                showDownloadListeningDialog(currentCategoryId);
                                return;
                            }
                        }

                    for (String item : filesList) {
                        if (ReadingItem.listeningFiles.contains(item) || item.equals("") || item.toLowerCase().equals("null") || item.length() <= 0)
                            continue;
                        else {
                            showDownloadListeningDialog(currentCategoryId);
                            return;
                        }
                    }

                    // Reached only when every required item and phrase file is present.
                    Intent testIntent = new Intent(G.appContext, LearnEnglishTestActivity.class);
                    testIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(testIntent);
                } else {
                    Intent testIntent = new Intent(G.appContext, LearnEnglishTestActivity.class);
                    testIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(testIntent);
                }
            }
        });

        reviewWordsButton = findViewById(R.id.linear_goToReviewWords);
        reviewWordsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent wordList = new Intent(G.appContext, WordListActivity.class);
                wordList.putExtra("parentCategoryId", "" + currentCategoryId);
                startActivity(wordList);
            }
        });

        reviewDialogButton = findViewById(R.id.linear_goToDialog);
        reviewDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button is visible only after updateReviewDialogVisibility found items for
                // the category. Type 2 on the first item opens the reading test; every other type
                // opens the listening test.
                List<ReadingItem> items = (List<ReadingItem>) ReadingItem.itemsByCategory.get(currentCategoryId);
                Intent dialog = new Intent(G.appContext, ListeningTestActivity.class);
                if (items.get(0).type == 2)
                    dialog = new Intent(G.appContext, ReadingTestActivity.class);
                dialog.putExtra("categoryId", "" + currentCategoryId);
                startActivity(dialog);
            }
        });

        ((TextView) findViewById(R.id.txt_startLearning)).setText(BaseActivity.getLocalizedString(G.appContext, R.string.activity_learn_english_categories_txt_start_learning));
        ((TextView) findViewById(R.id.txt_reviewWords)).setText(BaseActivity.getLocalizedString(G.appContext, R.string.activity_learn_english_categories_txt_review_words));
        ((TextView) findViewById(R.id.txt_lesson_tips)).setText(BaseActivity.getLocalizedString(G.appContext, R.string.activity_learn_english_categories_txt_lesson_tips));

        reviewDialogText = findViewById(R.id.txt_reviewDialog);
        reviewDialogText.setText(BaseActivity.getLocalizedString(G.appContext, R.string.activity_learn_english_categories_txt_review_dialog));

        categoryCircleLayout = findViewById(R.id.relative_categoryCircle);
    }

    @Override
    public final void onPause() {
        // Hiding the tooltip here leaves tooltipVisible false on return, so the next tap animates
        // it in again.
        super.onPause();

        unitsRecyclerView.computeVerticalScrollOffset();
        hideTooltip();
    }

    @Override
    @SuppressLint("NewApi")
    public final void onResume() {
        super.onResume();
        visibleItems = new CopyOnWriteArrayList();
        // Re-read on each resume, so a pronunciation setting changed on another screen applies
        // before the next showTooltip.
        testsEnabled = AppSettings.pronunciationTestsEnabled;
        // The list view and adapter are rebuilt on every resume from categoryItems. The static
        // methods that touch unitsRecyclerView can work only after the first onResume.
        unitsRecyclerView = findViewById(R.id.recycler_units);
        unitAdapter = new LearnCategoryAdapter(this, categoryItems);
        unitsRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        unitAdapter.refresh();
        unitsRecyclerView.setAdapter(unitAdapter);
        unitsRecyclerView.setOnScrollChangeListener(new ScrollListener());

        if (!hasRestoredScroll) {
            Handler handler = new Handler(Looper.getMainLooper());
            // The 900 ms delay gives the RecyclerView time to lay out its cells before the tag
            // lookup. pendingRow is passed as the index and pendingColumn as the row, with scroll
            // false, so only the scroll is restored.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pendingRow > 0 || pendingColumn > 0) {
                        // The tag joins column and row without a separator: column 2, row 1 gives
                        // "ic_category_21".
                        View savedCell = unitsRecyclerView.findViewWithTag("ic_category_" + pendingColumn + pendingRow);
                        showTooltip(savedCell, pendingRow, pendingColumn, false);
                        // Set only when the cell was found; otherwise the lookup is tried again on
                        // the next resume.
                        hasRestoredScroll = savedCell != null;
                    }
                }
            }, 900);
        } else {
            unitsRecyclerView.scrollToPosition(selectedIndex);
            // Moves further down by one cell-plus-132-px step per row, plus one cell height:
            // height 100 at row 2 scrolls 232 * 2 + 100 = 564 px. This needs selectedCategoryView
            // to be non-null.
            unitsRecyclerView.scrollBy(0, (((selectedCategoryView.getMeasuredHeight() + 132) * selectedRow)) + selectedCategoryView.getMeasuredHeight());
        }

        // Only the games role gets the game circle. It is greyed out with a toast when no words
        // exist across the book's category ids; otherwise it opens the chooser whose buttons call
        // the goTo*Game methods.
        if (userRole == Category.GAMES_ROLE) {
            GlideGifView circleImageView = findViewById(R.id.gif_games);

            List<String> bookIds = new ArrayList<>();
            bookIds.addAll(BookRegistry.getCategoryIds(parentCategoryId));
            RealmResults<Word> synchronizedWordList = WordRepository.findWords(Realm.getDefaultInstance(), bookIds);
            ArrayList<Word> wordsList = new ArrayList<>(synchronizedWordList);
            if (wordsList.size() == 0) {
                circleImageView.setBackground(androidx.core.content.ContextCompat.getDrawable(G.appContext, R.drawable.bg_grey_gradient_rounded));
                circleImageView.setGrayScale(true);
                categoryCircleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(LearnEnglishCategoriesActivity.this, BaseActivity.getLocalizedString(currentActivity, R.string.toast_should_review_one_word), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {

                categoryCircleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                        // Stored in the field so that goToHangManGame, goToSpellingBeeGame and
                        // goToWordSearchGame can dismiss it after starting a game.
                        gameTypeDialog = builder.create();
                        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_choose_game_type, null, false);
                        gameTypeDialog.setView(dialogLayout);
                        gameTypeDialog.show();
                    }
                });
                circleImageView.setBackground(androidx.core.content.ContextCompat.getDrawable(G.appContext, R.drawable.bg_green_gradient_learn_english_color_rounded));
                circleImageView.setGrayScale(false);
            }
        } else {
            categoryCircleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the download dialog on "no". As a static nested class it keeps no reference to the
     * activity.
     */
    public static final class NegativeButtonListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
}
