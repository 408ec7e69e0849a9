/*
 * Builds the learning map. Each unit becomes a card whose rows of lesson tiles are created by hand
 * inside onBindViewHolder, with lock state, progress and icons worked out lesson by lesson. Lock
 * state flows through the previousComplete field in binding order, so a tile depends on the lesson
 * bound just before it, even across rows and units. Results go into static collections of
 * LearnEnglishCategoriesActivity: visibleItems marks units already built, lessonCompletionMap
 * records which lessons may be entered, and underDevelopmentIds collects hidden ids. Taps go to
 * LessonClickListener and GoToPackageClickListener, and showPackageOrNotice opens the package shop
 * or an under-development notice.
 */
package app.adapter;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.HighSchool.R;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.BuyPackagesActivity;
import com.selnodex.mehdi.leitner.Pages.LearnEnglishCategoriesActivity;

import app.leitner.callbacks.DialogDismissListener;

import model.PackageItem;
import model.Category;
import model.ReadingItem;
import model.Word;
import model.WordRepository;
import util.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public final class LearnCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Category> units;
    public LayoutInflater inflater;
    public Activity activity;
    /**
     * Once trackHiddenUnit sets this to true it is never cleared, so every unit, row and lesson
     * tracked afterwards, in this unit and in later ones, is grayed and listed as under
     * development.
     */
    public boolean hiddenMode = false;
    /**
     * The unit of the most recent bind call; each call to onBindViewHolder overwrites it.
     */
    public Category currentUnit;
    /**
     * previousComplete is true when the lesson handled last counts as finished, and it starts true
     * so the very first lesson is open. hasUnlockedRow is reset for each unit and is set only for
     * roles other than 0.
     */
    public boolean previousComplete = true, hasUnlockedRow;

    public LearnCategoryAdapter(Activity context, ArrayList<Category> units) {
        this.units = units;
        this.activity = context;
        new Timer();
    }

    public final class UnitViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView dividerText;
        public TextView mainTitleText;
        public ImageView unitImage;
        public LinearLayout rowsContainer;

        public UnitViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.txt_unit_title);
            dividerText = view.findViewById(R.id.txt_divider);
            unitImage = view.findViewById(R.id.img_unit);
            rowsContainer = view.findViewById(R.id.linear_rowsContainer);
            mainTitleText = view.findViewById(R.id.txt_mainCategoryTitle);
            view.setOnClickListener(new NoOpClickListener());
        }
    }

    @Override
    public final int getItemViewType(int position) { // each position gets its own view type
        return position;
    }

    @Override
    public final long getItemId(int position) { // add different id to row
        return position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.learn_english_unit_item, parent, false);
        return new UnitViewHolder(view);
    }

    /**
     * Turns hiddenMode on the first time an item with status "hidden" is tracked. From then on
     * every tracked id, that one included, is added to underDevelopmentIds.
     */
    public final void trackHiddenUnit(Category unit) {
        if (!hiddenMode)
            hiddenMode = unit.status.equals("hidden");
        if (hiddenMode)
            LearnEnglishCategoriesActivity.underDevelopmentIds.add(unit.id);
    }


    @SuppressLint("RecyclerView")
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        UnitViewHolder unitHolder = (UnitViewHolder) holder;
        currentUnit = units.get(position);
        // A unit already in visibleItems is not rebuilt, so rows are added to its card only once.
        // A later rebind, for example through refresh, leaves the card as it is.
        if (!LearnEnglishCategoriesActivity.visibleItems.contains(currentUnit)) {
            trackHiddenUnit(currentUnit);
            hasUnlockedRow = false;
            // Only role 0 also shows the title in the main title view.
            if (BaseActivity.userRole == 0)
                unitHolder.mainTitleText.setText(currentUnit.title);
            // Example: "unit5.jpg" has ".jpg" at index 5, so "unit5" is loaded. A name without
            // ".jpg", or one that starts with it, loads nothing.
            if (currentUnit.imageName != null && !currentUnit.imageName.equals("") && !currentUnit.imageName.equals("Null")) {
                int lastIndexOfJpg = currentUnit.imageName.lastIndexOf(".jpg");
                if (lastIndexOfJpg > 0) {
                    String fileName = currentUnit.imageName.substring(0, lastIndexOfJpg);
                    BaseActivity.loadWordImage(activity, fileName, 2, unitHolder.unitImage);
                }
            }
            inflater = LayoutInflater.from(activity);
            unitHolder.titleText.setText(currentUnit.title);
            unitHolder.titleText.setTextSize(24);
            unitHolder.titleText.setTypeface(unitHolder.titleText.getTypeface(), Typeface.BOLD);
            List<Category> categories = currentUnit.getChildren();

            // Only the last unit gets a trailing column of dots below its rows.
            if (position == units.size() - 1) {
                unitHolder.dividerText.setText(".\n.\n.\n\n\n");
            }
            Category lastLesson = null; // first lesson of the last row
            // lastLesson is the first lesson of the unit's last row; it stays null when the unit
            // has no rows or that row has no lessons.
            if (categories != null && categories.size() > 0) {
                List<Category> subCategories = categories.get(categories.size() - 1).getChildren();
                if (subCategories != null && subCategories.size() > 0)
                    lastLesson = subCategories.get(0);
            }
            ImageView lastItemView = null; // image of lastLesson
            // Each child of the unit is a row, and each row's children are its lessons.
            for (int rowsIndex = 0; rowsIndex < categories.size(); rowsIndex++) {
                Category row = categories.get(rowsIndex);
                boolean hasText = false;
                // hasText ends true as soon as one word has a meaning other than null or the text
                // "null". An empty word list leaves it false.
                List<Word> words = WordRepository.findWords(row.id); // get all words for meaning existence check
                for (Word word : words) {
                    if (word.getMeaning() == null || word.getMeaning().equals("null")) {  // check if the word is empty
                        hasText = false;  // no meaning, mark as no text
                    } else {
                        hasText = true;  // meaning found, mark as has text
                        break; // one meaning is enough
                    }
                }
                // For role 0, a row without meanings is skipped only at indexes 1, 4, 7 and so on.
                // All other rows, and every row for other roles, are drawn.
                if (!hasText && (BaseActivity.userRole == 0 && rowsIndex % 3 == 1)) continue; // skip rows whose words have no meaning
                trackHiddenUnit(row);
                LinearLayout rowContainer = new LinearLayout(activity);
                rowContainer.setOrientation(LinearLayout.HORIZONTAL);
                rowContainer.setMinimumHeight(20);
                rowContainer.setGravity(Gravity.CENTER);
                unitHolder.rowsContainer.addView(rowContainer);
                List<Category> lessons = row.getChildren();
                rowContainer.setWeightSum(lessons.size());
                final int lessonsSize = lessons.size();
                for (int lessonIndex = 0; lessonIndex < lessonsSize; lessonIndex++) {
                    Category lesson = lessons.get(lessonIndex);
                    trackHiddenUnit(lesson);
                    // Every lesson starts as enterable, and the lock checks below may switch it to
                    // false.
                    LearnEnglishCategoriesActivity.lessonCompletionMap.put(lesson.id, true);

                    RelativeLayout itemLayout = (RelativeLayout) inflater.inflate(R.layout.learn_english_row_item, null, false);
                    ImageView lessonImage = itemLayout.findViewById(R.id.img_lesson);
                    final LinearLayout goToBuyPackageLayout = itemLayout.findViewById(R.id.linear_goToBuyPackage);
                    goToBuyPackageLayout.setOnClickListener(new GoToPackageClickListener(this, lesson));
                    if (lesson.isPurchased == 0 && lesson.isFree == 0) { // neither owned nor free: show the buy icon
                        goToBuyPackageLayout.setVisibility(View.VISIBLE);
                    }

                    rowContainer.addView(itemLayout);
                    CircularProgressBar progressBar = itemLayout.findViewById(R.id.circularProgressBar);
                    TextView lessonName = itemLayout.findViewById(R.id.txt_categoryName);
                    lessonName.setText(lesson.title);

                    if (lastLesson == lesson) // remember the image of lastLesson
                        lastItemView = lessonImage;
                    // A lesson is locked when the lesson before it was not finished. For roles
                    // other than 0, the first lesson of the last row is exempt here and is handled
                    // after the row. Once hiddenMode is on, every lesson is locked.
                    if (!previousComplete && (lesson != lastLesson || BaseActivity.userRole == 0)) {
                        BaseActivity.makeGrayscale(lessonImage);
                        LearnEnglishCategoriesActivity.lessonCompletionMap.put(lesson.id, false);
                    } else if (hiddenMode) { //if rows of page are hidden by flag
                        BaseActivity.makeGrayscale(lessonImage);
                        LearnEnglishCategoriesActivity.lessonCompletionMap.put(lesson.id, false);
                    }
                    if (previousComplete && BaseActivity.userRole != 0)
                        hasUnlockedRow = true;
                    List<ReadingItem> readingItems = new ArrayList<>();
                    readingItems = (List<ReadingItem>) ReadingItem.itemsByCategory.get(lesson.id);
                    if (readingItems != null)
                        readingItems.get(0).subItems.size();
                    int categoryLockingValue;
                    // learnedCategoryMap holds a status per lesson id string. "t-f", "d-f" and
                    // "np-t-f" count as finished at 100 and differ only in bar colours. Any other
                    // value is read as a progress number and leaves the lesson unfinished, and a
                    // missing id means progress 0.
                    if (AppSettings.learnedCategoryMap.containsKey(lesson.id + "")) {
                        // Tag example: row 1 of unit 3 gives "ic_category_13".
                        LearnEnglishCategoriesActivity.pendingColumn = rowsIndex;
                        LearnEnglishCategoriesActivity.pendingRow = position;
                        lessonImage.setTag("ic_category_" + LearnEnglishCategoriesActivity.pendingColumn + LearnEnglishCategoriesActivity.pendingRow);
                        if (AppSettings.learnedCategoryMap.get(lesson.id + "").equals("t-f")) {
                            previousComplete = true;
                            categoryLockingValue = 100; //value of circular loader
                        } else if (AppSettings.learnedCategoryMap.get(lesson.id + "").equals("d-f")) {
                            progressBar.setBackgroundProgressBarColor(Color.parseColor("#9ACD0A"));
                            progressBar.setProgressBarColor(Color.parseColor("#1F9E1A"));
                            previousComplete = true;
                            categoryLockingValue = 100;
                        } else if (AppSettings.learnedCategoryMap.get(lesson.id + "").equals("np-t-f")) {
                            progressBar.setProgressBarColor(Color.parseColor("#F42020"));
                            previousComplete = true;
                            categoryLockingValue = 100;
                        } else {
                            // The value must be an integer string such as "40", and parseInt
                            // throws on anything else.
                            categoryLockingValue = Integer.parseInt((String) AppSettings.learnedCategoryMap.get(lesson.id + ""));
                            previousComplete = false;
                        }
                    } else {
                        previousComplete = false;
                        categoryLockingValue = 0;
                    }
                    // Animates from 0 to categoryLockingValue over one second. ProgressEvaluator
                    // computes the steps and ProgressUpdateListener passes them to this tile's
                    // progress bar.
                    ValueAnimator colorAnimator = new ValueAnimator();
                    colorAnimator.setObjectValues(0, categoryLockingValue);
                    colorAnimator.addUpdateListener(new ProgressUpdateListener(progressBar));
                    colorAnimator.setEvaluator(new ProgressEvaluator());
                    colorAnimator.setDuration(1000);
                    colorAnimator.start();
                    // Role 0 gets a fixed icon chosen by row title and lesson index. Other roles
                    // load the lesson's own image, with the file name derived as for the unit
                    // image.
                    if (BaseActivity.userRole == 0) {
                        Drawable learnIcon = activity.getResources().getDrawable(R.drawable.ic_learn_word);
                        // Titles containing "MoreTestsRow" or "GameRow" also contain "Row", so
                        // this switch runs first and the later switches override indexes 0 and 1.
                        // A GameRow lesson at index 2 therefore keeps ic_comprehend from here.
                        if (row.title.contains("Row")) {
                            switch (lessonIndex) {
                                case 0:
                                    learnIcon = activity.getResources().getDrawable(R.drawable.ic_learn_word);
                                    break;

                                case 1:
                                    learnIcon = activity.getResources().getDrawable(R.drawable.ic_searching);
                                    break;

                                case 2:
                                    learnIcon = activity.getResources().getDrawable(R.drawable.ic_comprehend);
                                    break;

                                default:
                                    break;
                            }
                        }// end of Row category
                        if (row.title.contains("MoreTestsRow")) {
                            switch (lessonIndex) {
                                case 0:
                                    learnIcon = activity.getResources().getDrawable(R.drawable.ic_choices);
                                    break;

                                case 1:
                                    learnIcon = activity.getResources().getDrawable(R.drawable.ic_arrange);
                                    break;

                                default:
                                    break;
                            }
                        }// end of MoreTestsRow category
                        if (row.title.contains("GameRow")) {
                            switch (lessonIndex) {
                                case 0:
                                    learnIcon = activity.getResources().getDrawable(R.drawable.ic_spelling_bee);
                                    break;
                                case 1:
                                    learnIcon = activity.getResources().getDrawable(R.drawable.img_hangman_5);
                                    break;
                                default:
                                    break;
                            }
                        }// end of GameRow category
                        lessonImage.setPadding(10, 10, 10, 10);
                        lessonImage.setImageDrawable(learnIcon);
                    } else {
                        if (lesson.imageName != null && !lesson.imageName.equals("") && !lesson.imageName.equals("Null")) {
                            int lastIndexOfJpg = lesson.imageName.lastIndexOf(".jpg");
                            if (lastIndexOfJpg > 0) {
                                String fileName = lesson.imageName.substring(0, lastIndexOfJpg);
                                BaseActivity.loadWordImage(activity, fileName, 2, lessonImage);
                            }
                        }
                    }
                    // Applies only to rows 2, 5, 8 and so on, for role 0. A lesson that is still
                    // enterable gets its colours back, sets previousComplete, and opens the next
                    // lesson in the same row.
                    if (rowsIndex % 3 == 2) { //only every third row is checked
                        if ((Boolean) LearnEnglishCategoriesActivity.lessonCompletionMap.get(lesson.id) && BaseActivity.userRole == 0) { //unlock the lesson
                            previousComplete = true;
                            ColorMatrix matrix = new ColorMatrix(); //restore the colours
                            matrix.setSaturation(1);
                            lessonImage.setColorFilter(new ColorMatrixColorFilter(matrix));
                            lessonImage.setImageAlpha(255);
                            if (lessonIndex + 1 < lessonsSize) {
                                Category nextEl = lessons.get(lessonIndex + 1);
                                LearnEnglishCategoriesActivity.lessonCompletionMap.put(nextEl.id, true); //allows entering next lesson
                            }
                        }
                    }
                    // Each tile's click passes the lesson, its buy layout, its row, the unit
                    // position and the row index to LessonClickListener.
                    lessonImage.setOnClickListener(new LessonClickListener(this, lesson, goToBuyPackageLayout, row, position, rowsIndex));
                }
                // After each row, the first lesson of the last row is opened if hasUnlockedRow is
                // set; otherwise, for roles other than 0, it is locked and its image grayed once
                // that image exists. Role 0 never sets hasUnlockedRow, so neither branch acts for
                // it.
                if (hasUnlockedRow && lastLesson != null) {
                    LearnEnglishCategoriesActivity.lessonCompletionMap.put(lastLesson.id, true);
                } else {
                    if (BaseActivity.userRole != 0 && lastLesson != null) {
                        LearnEnglishCategoriesActivity.lessonCompletionMap.put(lastLesson.id, false);
                        if (lastItemView != null)
                            BaseActivity.makeGrayscale(lastItemView);
                    }
                }
            }
            // The unit is marked as built only after all of its rows have been added.
            LearnEnglishCategoriesActivity.visibleItems.add(currentUnit);
        }
    }

    /**
     * Walks from the item up through its parents and uses the first one, the item itself included,
     * that has an entry in PackageItem.packages. If none matches but packages is not empty, the
     * entry returned by get(0) is used. With no package at all, the under-development dialog is
     * shown instead.
     */
    public static void showPackageOrNotice(LearnCategoryAdapter learnCategoryAdapter, Category item) {
        Category selectedItem = item;
        PackageItem packageToOpen = null;
        while (selectedItem != null) {
            packageToOpen = (PackageItem) PackageItem.packages.get(selectedItem.id);
            if (packageToOpen != null) {
                break;
            }
            selectedItem = selectedItem.parent;
        }
        if (PackageItem.packages.size() > 0 && packageToOpen == null) {
            packageToOpen = (PackageItem) PackageItem.packages.get(0);
        }
        Intent intent = new Intent(learnCategoryAdapter.activity, BuyPackagesActivity.class);
        if (packageToOpen != null) {
            intent.putExtra("package_id", "" + packageToOpen.id);
            // setFlags replaces any flags already on the intent rather than adding to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            learnCategoryAdapter.activity.startActivity(intent);
        } else {
            BaseActivity.getLocalizedString(learnCategoryAdapter.activity, R.string.btn_confirm);
            String dialogTitle = BaseActivity.getLocalizedString(learnCategoryAdapter.activity, R.string.dialog_the_book_is_under_development_title);
            String dialogDesc = BaseActivity.getLocalizedString(learnCategoryAdapter.activity, R.string.dialog_the_book_is_under_development_desc);
            AlertDialog resultDialog = new AlertDialog.Builder(learnCategoryAdapter.activity, R.style.AlertDialogCustom).create();
            TextView customTitle = new TextView(learnCategoryAdapter.activity);
            customTitle.setText(dialogTitle);
            customTitle.setPadding(50, 50, 50, 50);
            customTitle.setTextColor(learnCategoryAdapter.activity.getResources().getColor(R.color.colorTextLight));
            // left_right_dir is a localized string that holds a gravity constant as digits, so the
            // title and message alignment follow the localized setting.
            customTitle.setGravity(Integer.parseInt(BaseActivity.getLocalizedString(learnCategoryAdapter.activity, R.string.left_right_dir)));
            customTitle.setTextSize(20);
            resultDialog.setCustomTitle(customTitle);
            resultDialog.setMessage(dialogDesc);
            resultDialog.setButton(DialogInterface.BUTTON_NEUTRAL, BaseActivity.getLocalizedString(learnCategoryAdapter.activity, R.string.btn_accept), new DialogDismissListener());
            resultDialog.show();
            // The message view is looked up only after show(), once the dialog has built its
            // views.
            TextView txtMessage = resultDialog.findViewById(android.R.id.message);
            txtMessage.setGravity(Integer.parseInt(BaseActivity.getLocalizedString(learnCategoryAdapter.activity, R.string.left_right_dir)));
            txtMessage.setTextSize(12);
        }
    }

    @Override
    public final int getItemCount() {
        return units.size();
    }

    /**
     * Redraws all units, but units already in visibleItems are not rebuilt by onBindViewHolder.
     */
    public final void refresh() {
        notifyDataSetChanged();
    }
}
