// Stand-in for SheetSelection (minibugdev, 0.0.x): not the real library, which no registry here serves.
// A bottom sheet with a title, an optional search box and a single-choice list; a tap reports the item and its
// position in the full list, then closes the sheet. Icons are not shown.
package com.minibugdev.sheetselection;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class SheetSelection extends BottomSheetDialogFragment {
    private String title, searchNotFoundText;
    private List<SheetSelectionItem> items = Collections.emptyList();
    private int selectedPosition = -1;
    private boolean showDraggedIndicator, searchEnabled;
    private Function2<? super SheetSelectionItem, ? super Integer, Unit> onItemClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding((int) (16 * dp), (int) (8 * dp), (int) (16 * dp), (int) (8 * dp));
        if (showDraggedIndicator) {
            View indicator = new View(context);
            indicator.setBackgroundColor(Color.LTGRAY);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (32 * dp), (int) (4 * dp));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            root.addView(indicator, params);
        }
        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            root.addView(titleView);
        }
        final EditText search = new EditText(context);
        final TextView notFound = new TextView(context);
        // A plain ListView with the platform's single-choice rows stands in for the library's own
        // list and row layout.
        final ListView list = new ListView(context);
        final List<SheetSelectionItem> shown = new ArrayList<>(items);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice);
        if (searchEnabled) root.addView(search);
        notFound.setText(searchNotFoundText);
        notFound.setVisibility(View.GONE);
        root.addView(notFound);
        root.addView(list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(adapter);
        final Runnable filter = new Runnable() {
            @Override
            public void run() {
                String query = search.getText().toString().toLowerCase(Locale.ROOT);
                shown.clear();
                adapter.clear();
                list.clearChoices();
                for (SheetSelectionItem item : items) {
                    if (item.getValue().toLowerCase(Locale.ROOT).contains(query)) {
                        shown.add(item);
                        adapter.add(item.getValue());
                    }
                }
                int checked = selectedPosition >= 0 && selectedPosition < items.size() ? shown.indexOf(items.get(selectedPosition)) : -1;
                if (checked >= 0) list.setItemChecked(checked, true);
                notFound.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
            }
        };
        filter.run();
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter.run();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SheetSelectionItem item = shown.get(position);
                if (onItemClickListener != null) onItemClickListener.invoke(item, items.indexOf(item));
                dismiss();
            }
        });
        return root;
    }

    public static class Builder {
        private final FragmentManager manager;
        private String title, searchNotFoundText;
        private List<SheetSelectionItem> items = Collections.emptyList();
        private int selectedPosition = -1;
        private boolean showDraggedIndicator, searchEnabled;
        private Function2<? super SheetSelectionItem, ? super Integer, Unit> listener;

        public Builder(Context context) {
            manager = context instanceof FragmentActivity ? ((FragmentActivity) context).getSupportFragmentManager() : null;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder items(List<SheetSelectionItem> items) {
            this.items = items;
            return this;
        }

        public Builder selectedPosition(int position) {
            selectedPosition = position;
            return this;
        }

        public Builder showDraggedIndicator(boolean show) {
            showDraggedIndicator = show;
            return this;
        }

        public Builder searchEnabled(boolean enabled) {
            searchEnabled = enabled;
            return this;
        }

        public Builder searchNotFoundText(String text) {
            searchNotFoundText = text;
            return this;
        }

        public Builder onItemClickListener(Function2<? super SheetSelectionItem, ? super Integer, Unit> listener) {
            this.listener = listener;
            return this;
        }

        /** Shows the sheet; does nothing when the context gave no fragment manager. */
        public void show() {
            if (manager == null) return;
            SheetSelection sheet = new SheetSelection();
            sheet.title = title;
            sheet.items = new ArrayList<>(items);
            sheet.selectedPosition = selectedPosition;
            sheet.showDraggedIndicator = showDraggedIndicator;
            sheet.searchEnabled = searchEnabled;
            sheet.searchNotFoundText = searchNotFoundText;
            sheet.onItemClickListener = listener;
            sheet.show(manager, "SheetSelection:TAG");
        }
    }
}
