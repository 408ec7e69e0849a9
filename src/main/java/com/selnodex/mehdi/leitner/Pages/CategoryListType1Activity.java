/*
 * Lists the child categories of the category whose id arrives as "parentCategoryId", sorted, with
 * the category's tree path as a heading. Tapping a child calls openCategory, which picks the next
 * screen from the child's type and role and records its index in selectedIndex. When the parent
 * has exactly one child, that child is opened at once and this screen finishes. The adapter is
 * rebuilt in onResume and scrolled back to selectedIndex. For role 0 a guided tour is posted.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CategoryListType1Adapter;

import app.leitner.callbacks.CategoryProgressTourRunnable;

import com.mehdi.selnodex.leitner.HighSchool.R;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import model.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryListType1Activity extends BaseActivity {
    public RecyclerView recyclerView;
    public List<Category> categories = new ArrayList<>();
    public int selectedIndex;
    public CategoryListType1Activity activity;
    public CategoryListType1Adapter adapter;
    public MaterialShowcaseView progressShowcase;

    @Override
    public void refreshDownloadedMedia() {
        super.refreshDownloadedMedia();
        // Only role 0 gets refreshed here; the adapter is used the same way in onResume for every
        // role.
        if (userRole == 0){
            adapter.refresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        selectedIndex = 0;
        activity = this;
        String id = getIntent().getStringExtra("parentCategoryId");
        Category parent = Category.findById(id);

        categories = parent.getChildren();
        // A single child is opened directly and this screen is finished, so the user never sees a
        // one-item list. A null list skips this check.
        if (categories != null && categories.size() == 1) {
            openCategory(selectedIndex);
            finish();
        }

        Collections.sort(categories, new CategoryComparator());

        setContentView(R.layout.activity_category_type1);
        String treePath = Category.buildTreePath(parent);
        TextView txt_categoryTree = findViewById(R.id.txt_categoryTree);
        txt_categoryTree.setText(treePath);
    }

    public void openCategory(int index) {
        selectedIndex = index;

        Category category = categories.get(index);
        Intent intent = null;
        // Type 1 opens another type 1 list, type 2 the type 2 list and type 3 the word list. For
        // example, a type 2 child whose role is learn-English goes to the learn-English screen
        // instead, because the role check below overrides the type. Only type 1 keeps the type 1
        // list for that role.
        if (category.type == 1) {
            intent = new Intent(activity, CategoryListType1Activity.class);
        }
        else if (category.type == 2) {
            intent = new Intent(activity, CategoryListType2Activity.class);
        }
        else if (category.type == 3) {
            intent = new Intent(activity, WordListActivity.class);
        }

        if (category.role == Category.ROLE_LEARN_ENGLISH) {
            intent = new Intent(activity, LearnEnglishCategoriesActivity.class);
            if (category.type == 1) {
                intent = new Intent(activity, CategoryListType1Activity.class);
            }
        }
        // The id is converted to a String because the receiving screens read it with
        // getStringExtra.
        intent.putExtra("parentCategoryId", category.id + "");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        recyclerView = findViewById(R.id.recycler_categoryType1);
        adapter = new CategoryListType1Adapter(this, this, categories);
        adapter.init();

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
        // Scrolls back to the child opened last, so returning from it keeps the user's place.
        recyclerView.scrollToPosition(selectedIndex);

        if (userRole == 0){
            // The tour is posted to run 50 ms later on the list's thread, after onResume has
            // returned and the new adapter is attached.
            recyclerView.postDelayed(new CategoryProgressTourRunnable(this), 50L);
        }
    }
}
