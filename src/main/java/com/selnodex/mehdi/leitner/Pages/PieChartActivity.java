package com.selnodex.mehdi.leitner.Pages;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.mehdi.selnodex.leitner.HighSchool.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import u2.g_2;

/**
 * Draws a pie chart of the pending entries, with percentage labels on the slices.
 */
public class PieChartActivity extends BaseActivity {

    /**
     * @Pie Chart Variable
     */
    public PieChart pieChart;

    public final class PieChartValueFormatter extends v2.c_2 {
        public DecimalFormat format;
        public PieChart chart;

        public PieChartValueFormatter (PieChart chart) {
            // Values are whole numbers with thousands grouping; for example 1234.6 prints as
            // "1,235".
            this.format = new DecimalFormat("###,###,##0");
            this.chart = chart;
        }

        @Override
        public String a(float value) {
            return " (" +  format.format(value) + " %)";
        }

        @Override
        public String b(float value) {

            // Both branches give the same text, whatever the chart's state.
            if (chart != null && chart.O) {
                return a(value);
            } else {
                return a(value);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chart);

        ((TextView)findViewById(R.id.txt_pieCircleText)).setText(BaseActivity.pendingSearch);
        pieChart = (PieChart) findViewById(R.id.pie_chart);
        // With percent values on, the formatter receives each slice's share rather than its raw
        // value.
        pieChart.setUsePercentValues(true);
        t2.b_2 description = pieChart.getDescription();
        description.d = a3.e.c(10.0f);
        pieChart.setExtraLeftOffset(5.0f);
        pieChart.setExtraTopOffset(10.0f);
        pieChart.setExtraRightOffset(5.0f);
        pieChart.setExtraBottomOffset(5.0f);

        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setTransparentCircleRadius(56f);
        pieChart.getDescription().a = false;

        g_2 dataSet;
        dataSet = new g_2(pieEntries, pendingLanguage);
        dataSet.t = a3.e.c(3.0f);
        dataSet.y = 10.0f;
        dataSet.a = pendingRequests;

        u2.c_2 data = new u2.f_2(dataSet);
        for (x2.d_2 set : (ArrayList<x2.d_2>) data.i) {
            set.s(18f);
        }
        for (x2.d_2 set : (ArrayList<x2.d_2>) data.i) {
            set.E();
        }
        PieChartValueFormatter formatter = new PieChartValueFormatter(pieChart);
        for (x2.d_2 set : (ArrayList<x2.d_2>) data.i) {
            set.z(formatter);
        }
        pieChart.setData(data);
    }
}
