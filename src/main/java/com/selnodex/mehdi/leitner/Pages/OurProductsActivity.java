/*
 * Lists the apps held in AppInfo.apps in a vertical RecyclerView.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import model.AppInfo;

import com.mehdi.selnodex.leitner.HighSchool.R;

import java.util.ArrayList;
import java.util.List;

import app.adapter.OurProductAdapter;

public class OurProductsActivity extends BaseActivity {
    public List<AppInfo> products = new ArrayList<AppInfo>();
    public RecyclerView productsRecycler;
    public OurProductAdapter productsAdapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_our_products);

        // The field now refers to the AppInfo.apps list itself, so the adapter shows whatever that
        // list holds.
        products = AppInfo.apps;

        productsRecycler = (RecyclerView) findViewById(R.id.recycler_ourProducts);
        productsAdapter = new OurProductAdapter(this, products);
        // Stable ids tell RecyclerView that the same item keeps the same id from the adapter
        // across updates.
        productsAdapter.setHasStableIds(true);

        productsRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        productsRecycler.setAdapter(productsAdapter);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
