/*
 * Grades the listening test just finished by counting questions whose selected option equals the
 * correct one, using the static answers and selectedAnswers maps that ListeningTestActivity left
 * behind. It shows the count, a letter grade, a per-question list from ListeningResultAdapter, an
 * optional category background image and a pie chart of right against wrong. Slices and colors go
 * into shared BaseActivity lists that are cleared first, so this screen must open after the test
 * has filled both maps.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ListeningResultAdapter;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import com.github.mikephil.charting.utils.ColorTemplate;

import com.github.mikephil.charting.charts.PieChart;
import com.mehdi.selnodex.leitner.HighSchool.R;
import com.selnodex.mehdi.leitner.G;

import com.github.mikephil.charting.components.Description;


import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model.Category;
import model.ReadingItem;

public class ListeningTestResultActivity extends BaseActivity {
    public static List<ReadingItem> questions;
    public static ArrayList resultItems;
    public PieChart pieChart;
    public ListeningResultAdapter resultAdapter;
    public RecyclerView recyclerView;
    public int correctCount = 0, totalCount = 0;
    public ImageView backgroundImage;
    public String categoryId;
    public LinearLayout resultLayout;

    /**
     * Labels each pie value as a rounded whole percent in brackets, for example 66.67 becomes "
     * (67 %)".
     */
    public final class PercentValueFormatter
            extends ValueFormatter {
        public DecimalFormat decimalFormat = new DecimalFormat("###,###,##0");
        public PieChart pieChart;

        public PercentValueFormatter(PieChart pieChart) {
            this.pieChart = pieChart;
        }

        @Override
        public final String getFormattedValue(float f) {
            return " (" + decimalFormat.format(f) + " %)";
        }

        /**
         * Returns the same bracketed percent text whatever the chart's percent setting.
         */
        @Override
        public final String getPieLabel(float f, PieEntry pieEntry) {
            if (this.pieChart != null) {
                PieChart pieChart = this.pieChart;
                if (pieChart.isUsePercentValuesEnabled()) {
                    return getFormattedValue(f);
                }
            }
            return getFormattedValue(f);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listening_test_result);

        Intent intent = getIntent();
        categoryId = intent.getStringExtra("categoryId");

        Category category = Category.findById(categoryId);

        // The category's stored list itself, not a new list as on the test screen; the result
        // adapter is built on it.
        questions = (List<ReadingItem>) ReadingItem.itemsByCategory.get(categoryId);

        resultItems = new ArrayList();

        totalCount = ListeningTestActivity.answers.size();

        // Each answers entry maps a question id to its correct option. For example, answers {1→2,
        // 2→0} with selections {1→2, 2→3} counts 1 correct of 2.
        for (Object option : ListeningTestActivity.answers.entrySet()) {
            int qID = (int) ((Map.Entry) option).getKey();
            int correctAnswer = (int) ((Map.Entry) option).getValue();
            int selected = (int) ListeningTestActivity.selectedAnswers.get(qID);
            if (selected == correctAnswer) {
                correctCount++;
            }
        }

        TextView result = (TextView) findViewById(R.id.txt_testResultText);
        result.setText("answered " + correctCount + " of " + totalCount);
        result = (TextView) findViewById(R.id.txt_testResultRate);
        // Score out of 20 in integer arithmetic before conversion to float: 7 of 10 gives 140 / 10
        // = 14, which is B; 9 of 20 gives 9, which is F.
        float givenRate = 20 * correctCount / totalCount;
        String rate;
        if (givenRate < 10) {
            rate = "F";
        } else if (givenRate < 12) {
            rate = "D";
        } else if (givenRate < 14) {
            rate = "C";
        } else if (givenRate < 16) {
            rate = "B";
        } else {
            rate = "A";
        }
        result.setText(rate);

        resultLayout = (LinearLayout) findViewById(R.id.linear_testResult);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_listeningResult);

        initLayout();

        resultAdapter = new ListeningResultAdapter(this, questions);
        resultAdapter.refresh();
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(resultAdapter);

        backgroundImage = findViewById(R.id.img_background);
        backgroundImage.setMinimumHeight(resultLayout.getHeight());

        // The image name must be non-empty, must not be "Null", and must contain ".jpg" after its
        // first character. The path drops that extension, so "cover.jpg" loads
        // packageImages/cover.
        if (category.imageName != null && !category.imageName.equals("")
                && !category.imageName.equals("Null")
                && category.imageName.lastIndexOf(".jpg") > 0) {
            String imagePath = category.imageName;
            String jpgFile = "/sdcard/leitnerDls/packageImages/" +
                    imagePath.substring(0, imagePath.lastIndexOf(".jpg"));

            Bitmap imageFileBitmap = BitmapFactory.decodeFile(jpgFile);
            // set imageBitmap as the background of resultScreen
            backgroundImage.setImageBitmap(imageFileBitmap);
        }

        TextView txtTestTitle = (TextView) findViewById(R.id.txt_testTitle);
        txtTestTitle.setText(Category.findById(categoryId).title);


        // These static lists are shared through BaseActivity, so clearing them keeps slices from
        // an earlier chart out of this one.
        BaseActivity.pieEntries.clear();
        BaseActivity.pieColors.clear();

        // Slices with a count of zero are left out, so an all-correct test draws a single green
        // slice.
        if (correctCount > 0) {
            pieEntries.add(new PieEntry(correctCount, getLocalizedString(G.appContext,
                    R.string.activity_chart_pie_chart_label_correct)));
            pieColors.add(ColorTemplate.rgb("#2AF598"));
        }
        if (totalCount - correctCount > 0) {
            pieEntries.add(new PieEntry(totalCount - correctCount, getLocalizedString(G.appContext,
                    R.string.activity_chart_pie_chart_label_wrong)));
            pieColors.add(ColorTemplate.rgb("#FE2493"));
        }

        pieChart = (PieChart) findViewById(R.id.pie_chart);
        // Slice values become percentages of the total, which PercentValueFormatter then wraps
        // with a percent sign.
        pieChart.setUsePercentValues(true);

        Description description = pieChart.getDescription();
        description.setTextSize(8.0f);

        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);

        pieChart.setHoleRadius(44f);
        pieChart.setTransparentCircleRadius(4f);
        pieChart.getDescription().setEnabled(false);
        pieChart.getLegend().setEnabled(false);

        PieDataSet dataSet = new PieDataSet(pieEntries, BaseActivity.pieLabel);
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(10);

        dataSet.setColors(pieColors);

        PieData data = new PieData(dataSet);
        data.setValueTextSize(10.f);

        data.setDrawValues(true);
        PercentValueFormatter pvf = new PercentValueFormatter(pieChart);

        data.setValueFormatter(pvf);


        pieChart.setData(data);
    }

    public final void initLayout() {
        toolbarLayout.setVisibility(android.view.View.GONE);
    }
}
