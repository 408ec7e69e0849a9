/*
 * Shows a leaderboard screen fed by one POST to the getAllScore endpoint. onCreate binds the
 * views, builds the book list for the spinner and sends the request. ScoresResponseListener fills
 * scoresByKey and userScoresByKey from the reply and only then calls setupTabs, so the pager stays
 * empty until data arrives. setupTabs builds four pages from keys "0" to "3", sizes a custom
 * indicator bar and listens to pager scrolling. Each scroll sets selectedTab, and updateScoreText
 * joins it with selectedBookId into a string key to show the user's own score.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.adapter.CategorySpinnerAdapter;
import app.adapter.TabPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;

import model.Category;
import model.HighScore;
import model.Category;

import com.android.volley.toolbox.Volley;

import network.PostRequest;
import com.android.volley.DefaultRetryPolicy;

import util.ExerciseTypes;

import scores.HighScoreFragment;

import util.SocketFactoryProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public
class HighScoresActivity extends BaseActivity {

    public TextView scoreText;
    public ProgressBar progressBar;
    public View indicatorView;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public Spinner bookSpinner;
    public int tabWidth;
    public ArrayList<Category> books;

    /**
     * Static, so it outlives any single instance; onCreate replaces it with an empty list before
     * any fragments are added.
     */
    public static ArrayList<HighScoreFragment> tabFragments = new ArrayList<>();

    /**
     * Leaderboard rows per key: "n" is game tab n over all books, "-id" is the first tab limited
     * to book id, and "n-id" is tab n within that book.
     */
    public HashMap<String, List<HighScore>> scoresByKey = new HashMap<>();
    /**
     * The current user's own score for each key, using the same keys as scoresByKey.
     */
    public HashMap<String, HighScore> userScoresByKey = new HashMap<>();
    /**
     * Keys seen in the reply's sections; the response listener appends to these lists and never
     * clears them, so a second reply adds to the same lists.
     */
    public ArrayList<String> gameKeys = new ArrayList<>();
    public ArrayList<String> bookKeys = new ArrayList<>();
    /**
     * Filled from the overall table only, mapping each user id to its name.
     */
    public HashMap<Integer, String> userNamesById = new HashMap<>();

    public String allScoresUrl = G.urlStart + "/getAllScore";

    // Default feed: all games, all categories.
    public String scoreKey = "0";
    /**
     * "0" matches the synthetic All Books entry that onCreate adds to the spinner list.
     */
    public String selectedBookId = "0";

    public TabPagerAdapter pagerAdapter;
    public int selectedTab = 0;

    /**
     * Builds scoreKey from selectedTab and selectedBookId and shows the matching user score. For
     * example, tab 2 with book "0" gives "2", tab 0 with book "15" gives "-15", and tab 3 with
     * book "15" gives "3-15".
     */
    public final
    void updateScoreText () {
        if (selectedBookId.equals("0")) // All Categories
            scoreKey = selectedTab + "";
        else { // Specific Book
            if (selectedTab == 0)
                scoreKey = "-" + selectedBookId;
            else
                scoreKey = selectedTab + "-" + selectedBookId;
        }

        // A key with no entry shows 0 instead of failing.
        if (userScoresByKey.get(scoreKey) != null)
            scoreText.setText(userScoresByKey.get(scoreKey).totalScore + "");
        else
            scoreText.setText("0");
    }

    /**
     * Must run after the reply has filled scoresByKey; a key absent from the map hands that page a
     * null list.
     */
    public final
    void setupTabs () {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        List<HighScore> gameHighScores0 = scoresByKey.get("0");
        HighScoreFragment fragment0 = new HighScoreFragment(HighScoresActivity.this, gameHighScores0);
        tabFragments.add(fragment0);
        pagerAdapter.addFragment(fragment0);

        List<HighScore> gameHighScores1 = scoresByKey.get("1");
        HighScoreFragment fragment1 = new HighScoreFragment(HighScoresActivity.this, gameHighScores1);
        pagerAdapter.addFragment(fragment1);
        tabFragments.add(fragment1);

        List<HighScore> gameHighScores2 = scoresByKey.get("2");
        HighScoreFragment fragment2 = new HighScoreFragment(HighScoresActivity.this, gameHighScores2);
        pagerAdapter.addFragment(fragment2);
        tabFragments.add(fragment2);

        // The fourth page reads key "3", which matches tab index 3 in updateScoreText.
        List<HighScore> gameHighScores4 = scoresByKey.get("3");
        HighScoreFragment fragment4 = new HighScoreFragment(HighScoresActivity.this, gameHighScores4);
        pagerAdapter.addFragment(fragment4);
        tabFragments.add(fragment4);

        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 covers the three other pages, so the pager keeps every page's fragment
        // alive instead of recreating it on a swipe.
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter.notifyDataSetChanged();
        tabLayout.setupWithViewPager(viewPager);

        // Each tab's title is cleared and replaced by an icon; tab 0 gets the trophy for the
        // overall table.
        ImageView imageView = new ImageView(HighScoresActivity.this);
        imageView.setImageResource(R.drawable.ic_trophy);
        imageView.setPadding(15, 15, 15, 15);
        tabLayout.getTabAt(0).setCustomView(imageView);
        tabLayout.getTabAt(0).setText("");

        ImageView imageView1 = new ImageView(HighScoresActivity.this);
        imageView1.setImageResource(R.drawable.img_hangman_5);
        imageView1.setPadding(10, 10, 10, 10);
        tabLayout.getTabAt(1).setCustomView(imageView1);
        tabLayout.getTabAt(1).setText("");

        ImageView imageView2 = new ImageView(HighScoresActivity.this);
        imageView2.setImageResource(R.drawable.ic_word_search_game);
        imageView2.setPadding(15, 15, 15, 15);
        tabLayout.getTabAt(2).setCustomView(imageView2);
        tabLayout.getTabAt(2).setText("");

        ImageView imageView4 = new ImageView(HighScoresActivity.this);
        imageView4.setImageResource(R.drawable.ic_spelling_bee);
        imageView4.setPadding(15, 15, 15, 15);
        tabLayout.getTabAt(3).setCustomView(imageView4);
        tabLayout.getTabAt(3).setText("");

        // Posted so the width is read after the tab layout has been measured; before layout,
        // getWidth() returns 0. For example, 1080 px over 4 tabs gives an indicator 270 px wide.
        tabLayout.post(new Runnable() {
            @Override
            public
            void run () {
                tabWidth = tabLayout.getWidth() / tabLayout.getTabCount();// Width of a single tab
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicatorView.getLayoutParams();
                params.width = tabWidth;
                indicatorView.setLayoutParams(params);
            }
        });

        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public
            void onPageScrollStateChanged (int position) {
            }

            @Override
            public
            void onPageSelected (int state) {
            }

            // Fires throughout a swipe, so the indicator tracks it. At position 1 with offset 0.5
            // and tabWidth 270, the left margin is 270 × 1.5 = 405. selectedTab takes the left
            // visible page, and the score text is refreshed on every call.
            @Override
            public
            void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicatorView.getLayoutParams();
                selectedTab = position;
                params.leftMargin = (int) (tabWidth * (positionOffset + position));
                indicatorView.setLayoutParams(params);
                updateScoreText();
            }

        };
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Chooses the starting tab from ExerciseTypes.ordinal(selectedGame). Ordinal 2 ends on tab
        // 3, ordinal 1 on tab 2, and ordinal 0 on tab 1, each through a tab select posted 200 ms
        // later. Any other ordinal stays on tab 0.
        switch (ExerciseTypes.ordinal(selectedGame)) {
            case 2:
                tabLayout.setScrollPosition(3, 0f, true);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public
                    void run () {
                        tabLayout.getTabAt(3).select();
                    }
                }, 200);
                break;
            case 1:
                viewPager.setCurrentItem(3);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public
                    void run () {
                        tabLayout.getTabAt(2).select();
                    }
                }, 200);
                break;
            case 0:
                viewPager.setCurrentItem(2);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public
                    void run () {
                        tabLayout.getTabAt(1).select();
                    }
                }, 200);
                break;
        }
    }

    @Override
    public final
    void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_scores);

        // progressBar must be bound before sendTaskRequest, which makes it visible.
        progressBar = (ProgressBar) findViewById(R.id.progress_LoadHighScores);
        tabFragments = new ArrayList<>();
        // Volley delivers the reply to the main thread after onCreate returns, so the views bound
        // below are in place when the listener calls setupTabs.
        sendTaskRequest("getHighScores", allScoresUrl);

        // Initial values in header
        ((TextView) findViewById(R.id.txt_userName)).setText(userName);
        toolbarLayout.setVisibility(View.GONE);
        scoreText = (TextView) findViewById(R.id.txt_userScore);

        tabLayout = (TabLayout) findViewById(R.id.tab);
        indicatorView = findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // Prepare books list (exclude user's words and "All Categories").
        books = Category.getAllCategories();
        books.remove(Category.allCategory);
        for (String string : gameExcludedBookIds) {
            Category book = Category.findById(string);
            books.remove(book);
        } // remove user words
        // A synthetic entry with id "0" lets the spinner pick all books, matching the "0" default
        // of selectedBookId. The list is then ordered by CategoryComparator.
        books.add(new Category("0", 0, "0", 0, "All Books", "Collection Of Your Leitner Words", 1, "books_all.jpg", 1, 1, 0, 0));
        Collections.sort(books, new CategoryComparator());

        bookSpinner = (Spinner) findViewById(R.id.spinner_bookSelector);
        CategorySpinnerAdapter catAdapter = new CategorySpinnerAdapter(HighScoresActivity.this, books);
        bookSpinner.setAdapter(catAdapter);

    }

    @Override
    public final
    void sendTaskRequest (final String key, String url) {
        progressBar.setVisibility(View.VISIBLE);
        com.android.volley.Request stringRequest = new PostRequest(url, new ScoresResponseListener(this, key), new ScoresErrorListener(this));

        com.android.volley.RequestQueue queue = Volley.newRequestQueue(this, new com.android.volley.toolbox.HurlStack(null, SocketFactoryProvider.get(this)));

        // Allows requestTimeoutMs and 0 retries, so a slow or failed request goes straight to
        // ScoresErrorListener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(requestTimeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }
}
