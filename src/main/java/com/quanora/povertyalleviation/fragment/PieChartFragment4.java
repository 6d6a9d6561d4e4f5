/*
 * Draws a pie chart of the pi_poor_vil_pv_num value per city from the AnalysisData held by the App
 * singleton. onCreateView inflates the layout, reads the shared data and registers an empty touch
 * listener. It calls generateData only when the list is non-empty and isResult() is true; any
 * other case, or any exception, ends in a no-data toast. generateData keeps the qualifying
 * entries, builds one colored, labeled slice for each and installs the resulting PieChartData on
 * the chart.
 */
package com.quanora.povertyalleviation.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quanora.povertyalleviation.App;
import com.quanora.povertyalleviation.R;
import com.quanora.povertyalleviation.object.AnalysisData;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

public class PieChartFragment4 extends Fragment {

    private PieChartView chart;
    private PieChartData data;
    private AnalysisData mData = null;
    /**
     * Colors are handed out by slice index in this order, so the order of the filtered entries
     * decides each city's color.
     */
    private int[] colors = {R.color.pie_color_01, R.color.pie_color_02,
            R.color.pie_color_03, R.color.pie_color_04, R.color.pie_color_05,
            R.color.pie_color_06, R.color.pie_color_07, R.color.pie_color_08,
            R.color.pie_color_09};

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_pie_chart, container, false);
        // This is the only read of the shared data, so the chart shows what was present when the
        // view was created.
        mData = App.getInstance().getmData();
        chart = (PieChartView) rootView.findViewById(R.id.chart);
        chart.setOnValueTouchListener(new ValueTouchListener());
        try {
            // A null mData throws into the catch, which shows the no-data toast.
            // Data is drawn only for a non-empty list with isResult() true.
            if (mData.getData() != null && mData.getData().size() != 0 && mData.isResult()) {
                // If generateData throws, the catch below handles it like missing data.
                generateData();
            } else {
                Toast.makeText(getContext(), "暂时没有数据哦！", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "暂时没有数据哦！", Toast.LENGTH_SHORT).show();
        }
        return rootView;
    }

    /**
     * Slice selection events arrive here and have no effect.
     */
    private class ValueTouchListener implements PieChartOnValueSelectListener {

        @Override
        public void onValueSelected(int arcIndex, SliceValue value) {
        }

        @Override
        public void onValueDeselected() {
        }
    }

    /**
     * Builds one slice per top-level entry with a non-zero pi_poor_vil_pv_num value and shows them in the chart.
     */
    private void generateData() {

        List<AnalysisData.DataBean> list = mData.getData();
        List<AnalysisData.DataBean> md1 = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            AnalysisData.DataBean md = list.get(i);
            // Only entries with getPi_pater_id() equal to 1 and a non-zero value become slices;
            // zero values are dropped, not drawn empty.
            if (md.getPi_pater_id() == 1) {
                if (md.getPi_poor_vil_pv_num() != 0) {
                    md1.add(md);
                }
            }
        }

        int numValues4=md1.size();
        List<SliceValue> values4 = new ArrayList<SliceValue>();
        for (int i = 0; i < numValues4; ++i) {
            // Each value is shifted by 10 so tiny counts still get a wedge. For example, 3 and 27
            // are drawn as 13 and 37.
            SliceValue sliceValue4 = new SliceValue(md1.get(i).getPi_poor_vil_pv_num() + 10,
                    getResources().getColor(colors[i]));
            // The label is the city name followed by the raw value, not the shifted one.
            sliceValue4.setLabel(md1.get(i).getPi_city() + md1.get(i).getPi_poor_vil_pv_num());
            values4.add(sliceValue4);

        }

        this.data = new PieChartData(values4);
        // All slices carry labels, drawn inside the pie, on a solid pie with 5 units of spacing.
        this.data.setHasLabels(true);
        this.data.setHasLabelsOnlyForSelected(false);
        this.data.setHasLabelsOutside(false);
        this.data.setHasCenterCircle(false);

        this.data.setCenterText1("贫困人数!");
        this.data.setSlicesSpacing(5);
        chart.setPieChartData(this.data);
    }
}
