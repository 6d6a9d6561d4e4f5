/*
 * Draws a pie chart of poor village counts per city from the shared AnalysisData that the App
 * singleton holds. onCreateView inflates the layout, reads that data and attaches an empty touch
 * listener. It calls generateData only when the list is non-empty and isResult() is true;
 * otherwise, or if anything throws, it shows a short no-data toast. generateData filters the
 * entries, turns each one it keeps into a colored, labeled slice and passes the finished
 * PieChartData to the chart.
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

public class PieChartFragment2 extends Fragment {

    private PieChartView chart;
    private PieChartData data;
    private AnalysisData mData = null;
    /**
     * Colors go by slice position: the first kept entry gets pie_color_01, the second
     * pie_color_02, and so on.
     */
    private int[] colors = {R.color.pie_color_01, R.color.pie_color_02,
            R.color.pie_color_03, R.color.pie_color_04, R.color.pie_color_05,
            R.color.pie_color_06, R.color.pie_color_07, R.color.pie_color_08,
            R.color.pie_color_09};

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_pie_chart, container, false);
        // The chart is built only from the data returned here when the view is created, and
        // nothing redraws it later.
        mData = App.getInstance().getmData();
        chart = (PieChartView) rootView.findViewById(R.id.chart);
        chart.setOnValueTouchListener(new ValueTouchListener());
        try {
            // If mData is null, the NullPointerException lands in the catch below, which shows the
            // no-data toast. Data is drawn only for a non-empty list with isResult() true.
            if (mData.getData() != null && mData.getData().size() != 0 && mData.isResult()) {
                // Any exception thrown inside generateData also lands in the catch below and shows
                // the same toast.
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
     * Builds one slice per top-level entry with a non-zero poor village count and shows them in the chart.
     */
    private void generateData() {
        List<AnalysisData.DataBean> list = mData.getData();
        List<AnalysisData.DataBean> md1 = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            AnalysisData.DataBean md = list.get(i);
            // An entry is kept only if getPi_pater_id() equals 1 and its count is non-zero, so a
            // zero count never leaves an empty wedge.
            if (md.getPi_pater_id() == 1) {
                if (md.getPi_poor_vil() != 0) {
                    md1.add(md);
                }
            }
        }
        int numValues2=md1.size();
        List<SliceValue> values2 = new ArrayList<SliceValue>();
        for (int i = 0; i < numValues2; ++i) {
            // Adding 10 gives each slice a minimum size. Counts 2 and 40 become 12 and 50, so the
            // small city stays visible, but the wedge sizes no longer match the raw proportions.
            SliceValue sliceValue2 = new SliceValue(md1.get(i).getPi_poor_vil() + 10,
                    getResources().getColor(colors[i]));
            // The label is the city followed directly by the raw count, without the +10.
            sliceValue2.setLabel(md1.get(i).getPi_city() + md1.get(i).getPi_poor_vil());
            values2.add(sliceValue2);
        }

        this.data = new PieChartData(values2);
        // Labels are drawn on every slice, inside the pie, with no center hole and a spacing of 5
        // between slices.
        this.data.setHasLabels(true);
        this.data.setHasLabelsOnlyForSelected(false);
        this.data.setHasLabelsOutside(false);
        this.data.setHasCenterCircle(false);

        this.data.setCenterText1("贫困人数!");
        this.data.setSlicesSpacing(5);
        chart.setPieChartData(this.data);
    }

    /**
     * Receives slice selection and deselection but does nothing with either.
     */
    private class ValueTouchListener implements PieChartOnValueSelectListener {
        @Override
        public void onValueSelected(int arcIndex, SliceValue value) {
        }

        @Override
        public void onValueDeselected() {

        }
    }
}
