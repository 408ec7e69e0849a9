/*
 * Draws a pie chart whose entries, label, colours and centre text come from BaseActivity state
 * that this class only reads. onCreate sets the chart's offsets, hole and percent mode, builds one
 * data set, and attaches PieChartValueFormatter so each slice shows a whole-number percentage in
 * brackets.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.mehdi.selnodex.leitner.HighSchool.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import com.github.mikephil.charting.data.PieDataSet;

public class PieChartActivity extends BaseActivity {

    /**
     * @Pie Chart Variable
     */
    public PieChart pieChart;

    public final class PieChartValueFormatter extends com.github.mikephil.charting.formatter.ValueFormatter {
        public DecimalFormat format;
        public PieChart chart;

        public PieChartValueFormatter (PieChart chart) {
            // No decimals, and digits are grouped in threes: 42.6 formats as "43" and 1234 as
            // "1,234".
            this.format = new DecimalFormat("###,###,##0");
            this.chart = chart;
        }

        @Override
        public String getFormattedValue(float value) {
            return " (" +  format.format(value) + " %)";
        }

        @Override
        public String getPieLabel(float value, com.github.mikephil.charting.data.PieEntry pieEntry) {

            // Both branches return the same text, so labels look the same whether or not percent
            // mode is on.
            if (chart != null && chart.isUsePercentValuesEnabled()) {
                return getFormattedValue(value);
            } else {
                return getFormattedValue(value);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chart);

        ((TextView)findViewById(R.id.txt_pieCircleText)).setText(BaseActivity.pieCenterText);
        pieChart = (PieChart) findViewById(R.id.pie_chart);
        // In percent mode each slice gets its share of the total, so entries of 30 and 90 are
        // labelled " (25 %)" and " (75 %)".
        pieChart.setUsePercentValues(true);
        com.github.mikephil.charting.components.Description description = pieChart.getDescription();
        description.setTextSize(10.0f);
        pieChart.setExtraLeftOffset(5.0f);
        pieChart.setExtraTopOffset(10.0f);
        pieChart.setExtraRightOffset(5.0f);
        pieChart.setExtraBottomOffset(5.0f);

        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);
        // The transparent ring's radius is a percentage of the pie radius.
        pieChart.setTransparentCircleRadius(56f);
        pieChart.getDescription().setEnabled(false);

        PieDataSet dataSet;
        dataSet = new PieDataSet(pieEntries, pieLabel);
        dataSet.setSliceSpace(3.0f);
        dataSet.setSelectionShift(10.0f);
        dataSet.setColors(pieColors);

        com.github.mikephil.charting.data.PieData data = new com.github.mikephil.charting.data.PieData(dataSet);
        data.setValueTextSize(18f);
        data.setDrawValues(true);
        // The formatter keeps the chart for getPieLabel's percent-mode check.
        PieChartValueFormatter formatter = new PieChartValueFormatter(pieChart);
        data.setValueFormatter(formatter);
        pieChart.setData(data);
    }
}
