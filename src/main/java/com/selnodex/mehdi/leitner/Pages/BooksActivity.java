/*
 * Shows the top-level books for the current user role, or the recently reviewed ones, in either a
 * horizontal zooming carousel or a three-column grid. The title and description of the centred
 * book appear under the list. The scroll listener keeps selectedBook and currentPosition in step
 * with the carousel centre. The start button passes selectedBook to startBookLearning, which picks
 * the next list activity from the roles and types of the book and its children. gridMode is
 * static, so the chosen layout survives later instances of this screen.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.BookAdapter;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;

import model.AppInfo;
import model.Category;

import com.azoft.carousellayoutmanager.CenterScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BooksActivity extends BaseActivity {
    public static boolean showReviewed;
    public static boolean gridMode;
    public ArrayList<Category> books = new ArrayList<>();
    public RecyclerView recyclerView;
    public BookAdapter adapter;
    public CarouselLayoutManager carouselLayoutManager;
    public GridLayoutManager gridLayoutManager;
    public TextView titleView;
    public TextView descriptionView;
    public Category selectedBook;
    public int currentPosition = 0;
    public LinearLayout detailsLayout;
    public LinearLayout earnMoneyLayout;
    public RelativeLayout viewTypeToggle;

    /**
     * Needs a book with at least one child, because the first child sets the static userRole
     * before any screen is chosen.
     */
    public static void startBookLearning(Category book, Activity activity, boolean isReviewed) {
        List<Category> children = book.getChildren();
        userRole = children.get(0).role;

        // A book with several children, or any book opened from the reviewed list, opens as
        // itself. A book with exactly one child skips a level and opens that child directly.
        if (children.size() != 1 || isReviewed) {
            Intent intent = null;
            if (children.get(0).type == 1) {
                intent = new Intent(activity, CategoryListType1Activity.class);
            }
            // The checks run in order and later ones override earlier ones. Child type 1 gives the
            // type 1 list, and types 2 and 3 give the type 2 list. A learn-English book replaces
            // this with the learn-English screen, unless it is a top-level book with several
            // children or is itself type 1.
            if ((children.get(0).type == 2) || (children.get(0).type == 3)) {
                intent = new Intent(activity, CategoryListType2Activity.class);
            }
            if (book.role == Category.ROLE_LEARN_ENGLISH) {
                intent = new Intent(activity, LearnEnglishCategoriesActivity.class);
                if (book.getChildren().size() > 1 && book.parentId.equals("0"))
                    intent = new Intent(activity, CategoryListType1Activity.class);
                if (book.type == 1) {
                    intent = new Intent(activity, CategoryListType1Activity.class);
                }
            }
            // If no check matched, intent is still null here. This branch passes book.id
            // unchanged, while the single-child branch converts the id to a String.
            intent.putExtra("parentCategoryId", book.id);
            activity.startActivity(intent);
        } else {
            Category subBook = children.get(0);
            Intent intent = null;
            // For a learn-English child, types 1 and 2 both go to the type 1 list and any other
            // type keeps the learn-English screen. For other roles, types 1, 2 and 3 map to the
            // type 1 list, the type 2 list and the word list.
            if (subBook.role == Category.ROLE_LEARN_ENGLISH) {
                intent = new Intent(activity, LearnEnglishCategoriesActivity.class);
                if (subBook.type == 1) {
                    intent = new Intent(activity, CategoryListType1Activity.class);
                }
                if (subBook.type == 2) {
                    intent = new Intent(activity, CategoryListType1Activity.class);
                }
            } else {
                if (subBook.type == 1) {
                    intent = new Intent(activity, CategoryListType1Activity.class);
                }
                if (subBook.type == 2) {
                    intent = new Intent(activity, CategoryListType2Activity.class);
                }
                if (subBook.type == 3) {
                    intent = new Intent(activity, WordListActivity.class);
                }
            }
            intent.putExtra("parentCategoryId", "" + subBook.id);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    @Override
    public void setupExtraViews() {
        // When started with goToLeitner, LeitnerBooksActivity is opened straight away.
        // REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
        boolean goToLeitner = Boolean.valueOf(getIntent().getBooleanExtra("goToLeitner", false));
        if (goToLeitner) {
            Intent bookIntent = new Intent(this, LeitnerBooksActivity.class);
            bookIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(bookIntent);
        }
    }

    @Override
    public void refreshDownloadedMedia() {
        super.refreshDownloadedMedia();
        adapter.refresh();
    }

    /**
     * Switches between the grid and the carousel and reattaches the adapter. The details panel is
     * shown only with the carousel, because only the carousel has a single centred book to
     * describe.
     */
    public void updateLayoutManager() {
        if (gridMode) {
            recyclerView.setLayoutManager(gridLayoutManager);
            detailsLayout.setVisibility(View.GONE);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {});
        } else {
            recyclerView.setLayoutManager(carouselLayoutManager);
            detailsLayout.setVisibility(View.VISIBLE);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView_, int state) {
                    // 0: scrolling has stopped
                    if (state == 0) {
                        // Every time scrolling stops, selectedBook follows the centred item. The
                        // text fades to the new book only when the centre differs from
                        // currentPosition, so stopping on the same book does not replay the
                        // animation.
                        int pos = carouselLayoutManager.getCenterItemPosition();
                        selectedBook = books.get(pos);
                        if (currentPosition != pos) {
                            Category book = books.get(pos);
                            String title = book.title;
                            String description = G.extractMarked(book.description, getLanguageCode());
                            fadeOutAndSet(titleView, title, 300);
                            fadeOutAndSet(descriptionView, description, 300);
                            currentPosition = pos;
                        }
                    }
                }
            });
        }
        // The adapter is set again after each change of layout manager so the items are laid out
        // by the new one.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_books);
        // Reset before the intent is read so that a value from an earlier instance does not carry
        // over.
        showReviewed = false;

        checkStoragePermission(this);
        contentFrame.setVisibility(View.VISIBLE);
        // Parent id "0" selects the top level for the current role. The EMPTY_CATEGORY sentinel is
        // removed before the list is sorted.
        books = Category.findByRoleAndParent(userRole, "0");
        books.remove(Category.EMPTY_CATEGORY);
        Collections.sort(books, new CategoryComparator());

        showReviewed = getIntent().getBooleanExtra("shouldShowReviewedBooks", false);
        // The reviewed list replaces the sorted one and is not sorted again.
        if (showReviewed) {
            books = Category.getLastReviewed(0);
        }
        // Null entries are removed from either source, because the adapter and the books.get calls
        // below index straight into this list.
        books.removeAll(Collections.singleton(null));
        detailsLayout = findViewById(R.id.linear_bookDetails);
        recyclerView = findViewById(R.id.discreteScrollView_book);
        adapter = new BookAdapter(this, books);
        adapter.init();
        gridLayoutManager = new GridLayoutManager(this, 3);
        carouselLayoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL);
        carouselLayoutManager.setPostLayoutListener(new com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener());
        // CenterScrollListener snaps the nearest item to the centre after a scroll ends, which the
        // carousel's centre-based selection depends on.
        recyclerView.addOnScrollListener(new CenterScrollListener());
        recyclerView.setLayoutManager(carouselLayoutManager);
        // The carousel set just above is only a default; updateLayoutManager applies whichever
        // layout gridMode asks for.
        updateLayoutManager();

        viewTypeToggle = findViewById(R.id.relative_changeViewType);
        // With only one book there is nothing to browse, so the layout toggle is hidden.
        if (books.size() == 1) {
            viewTypeToggle.setVisibility(View.GONE);
        }
        viewTypeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridMode = !gridMode;
                updateLayoutManager();
            }
        });

        titleView = findViewById(R.id.txt_bookTitle);
        descriptionView = findViewById(R.id.txt_bookDescription);

        // The first book fills the details panel before any scrolling, which requires the list to
        // be non-empty.
        titleView.setText(books.get(0).title);
        descriptionView.setText(G.extractMarked(books.get(0).description, getLanguageCode()));
        recyclerView.setHasFixedSize(true);

        // closeLayout is hidden when the app's goToMainPageType is non-zero.
        if (AppInfo.findCurrentApp().goToMainPageType != 0) {
            closeLayout.setVisibility(View.INVISIBLE);
        }

        earnMoneyLayout = (LinearLayout) findViewById(R.id.linear_earnMoney);
        if (AppInfo.findCurrentApp().hasEarnMoneyMode == 1 && AppInfo.findCurrentApp().goToMainPageType != 0) {
            earnMoneyLayout.setVisibility(View.VISIBLE);
        } else {
            earnMoneyLayout.setVisibility(View.GONE);
        }

        // Until the carousel reports a centre, the first book is the one the start button opens.
        selectedBook = books.get(0);

        Button startLearningBtn = findViewById(R.id.btn_start_learning);
        startLearningBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This role is overwritten again inside startBookLearning by the role of the
                // book's first child.
                userRole = selectedBook.role;
                BooksActivity.startBookLearning(selectedBook, currentActivity, showReviewed);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLeitnerCounts();

        // Checked again on each resume so that the token count shown from pendingResultCode stays
        // current.
        if (AppInfo.findCurrentApp().hasEarnMoneyMode == 1 && AppInfo.findCurrentApp().goToMainPageType != 0) {
            earnMoneyLayout.setVisibility(View.VISIBLE);

            TextView tokenCount = findViewById(R.id.txt_tokenCount);
            tokenCount.setText("" + pendingResultCode + "");


            TextView explain = findViewById(R.id.txt_tokenIntroduction);
            explain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(currentActivity, TokenIntroductionActivity.class);
                    startActivity(intent);
                }
            });
        }
    }
}
