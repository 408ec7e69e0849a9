/*
 * Lists the categories under "parentCategoryId" for the current userRole, sorted, with the
 * parent's tree path as a heading. onCreate also fills ReadingItem.listeningFiles with the names
 * of .mp3 files found under /listening. onResume chooses the adapter by userRole. Role 0 uses
 * CategoryListType2Adapter and a guided tour. The listening, reading and grammar roles use
 * CategoryAdapter on a flattened card. The static selectedPosition is reset on each create and
 * sets where the list scrolls to on resume.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CategoryAdapter;
import app.adapter.CategoryListType2Adapter;

import app.leitner.callbacks.CategoryListTourRunnable;

import com.mehdi.selnodex.leitner.HighSchool.R;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import model.Category;
import model.ReadingItem;

import java.util.ArrayList;
import java.util.Collections;

public class CategoryListType2Activity extends BaseActivity {
    public RecyclerView recyclerView;
    /**
     * This is a raw list because it goes both to CategoryAdapter and, after a cast, to
     * CategoryListType2Adapter.
     */
    public ArrayList categories = new ArrayList<>();
    public CategoryListType2Activity activity;
    public CardView cardView;
    public CategoryListType2Adapter adapter;
    public CategoryAdapter typeTwoAdapter;
    public String parentCategoryId;
    public MaterialShowcaseView reviewWordsShowcase;
    public MaterialShowcaseView fullyReadShowcase;
    public MaterialShowcaseView buyPackageShowcase;

    public static String language = "en";
    /**
     * Static, so the scroll position is shared by every instance of this screen; onCreate resets
     * it to 0.
     */
    public static int selectedPosition = 0;

    @Override
    public void refreshDownloadedMedia() {
        super.refreshDownloadedMedia();
        // Refreshes whichever adapter onResume built for the role; role 0 uses adapter and role 1
        // uses typeTwoAdapter.
        if (userRole == 0){
            adapter.refresh();
        }
        if (userRole == 1){
            typeTwoAdapter.refresh();
        }
    }

    /**
     * Flattens the category card by removing its corner radius, elevation and margins and giving
     * it a fixed background colour.
     */
    public void applyCardStyle() {
        cardView.setRadius(0);
        // Color.parseColor reads eight hex digits as alpha followed by RGB, so the leading ff
        // makes the colour fully opaque.
        cardView.setBackgroundColor(Color.parseColor("#fff0f1f4"));
        cardView.setCardElevation(0);
        // The cast requires the card's parent to be a LinearLayout; any other parent would throw
        // ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cardView.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        cardView.setLayoutParams(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_type2);
        selectedPosition = 0;
        activity = this;
        parentCategoryId = getIntent().getStringExtra("parentCategoryId");
        Category parent = Category.findById(parentCategoryId);

        String treePath = Category.buildTreePath(parent);
        TextView txt_categoryTree = findViewById(R.id.txt_categoryTree);
        txt_categoryTree.setText(treePath);

        // The children are selected by both the current userRole and this parent id, then sorted
        // with the shared CategoryComparator.
        categories = Category.findByRoleAndParent(userRole, parentCategoryId);
        Collections.sort(categories, new CategoryComparator());

        cardView = (CardView) findViewById(R.id.card_category);
        // Must run before the lists are built, because it fills the static file list that
        // ReadingItem holds.
        ReadingItem.listeningFiles = listFileNames("/listening", ".mp3");
    }

    @Override
    public void onResume() {
        // Roles 0, TYPE_LISTENING, TYPE_READING and TYPE_GRAMMAR each set up their own list. Any other
        // role leaves the list without an adapter, and refreshDownloadedMedia then only touches
        // the adapter for roles 0 and 1.
        super.onResume();
        language = getLanguageCode();
        if (userRole == 0){
            recyclerView = (RecyclerView) findViewById(R.id.recycler_categoryType2);
            // Casts the raw list to a list of Category for this adapter's constructor.
            adapter = new CategoryListType2Adapter((ArrayList<Category>) categories, this, this);
            adapter.init();
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            recyclerView.setAdapter(adapter);
            recyclerView.scrollToPosition(selectedPosition);
            // Only role 0 gets the tour, posted 50 ms later after the adapter is attached.
            recyclerView.postDelayed(new CategoryListTourRunnable(this), 50L);
        }

        if (userRole == Category.TYPE_LISTENING) {
            // The card is restyled before each of these three roles builds its CategoryAdapter, so
            // all three share the flat look.
            applyCardStyle();
            recyclerView = (RecyclerView) findViewById(R.id.recycler_categoryType2);
            typeTwoAdapter = new CategoryAdapter(this, categories);
            typeTwoAdapter.init();
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            recyclerView.setAdapter(typeTwoAdapter);
            recyclerView.scrollToPosition(selectedPosition);
        }
        if (userRole == Category.TYPE_READING) {
            applyCardStyle();
            recyclerView = (RecyclerView) findViewById(R.id.recycler_categoryType2);
            typeTwoAdapter = new CategoryAdapter(this, categories);
            typeTwoAdapter.init();
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            recyclerView.setAdapter(typeTwoAdapter);
            recyclerView.scrollToPosition(selectedPosition);
        }
        if (userRole == Category.TYPE_GRAMMAR) {
            applyCardStyle();
            recyclerView = (RecyclerView) findViewById(R.id.recycler_categoryType2);
            typeTwoAdapter = new CategoryAdapter(this, categories);
            typeTwoAdapter.init();
            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            recyclerView.setAdapter(typeTwoAdapter);
            recyclerView.scrollToPosition(selectedPosition);
        }
    }
}
