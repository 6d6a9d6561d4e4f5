/*
 * Draws a pie chart of the pi_no_po_vi_pv_num value per city from the AnalysisData held by the App
 * singleton. onCreateView inflates the layout, reads that shared data and attaches an empty touch
 * listener. It builds the chart only for a non-empty list with isResult() true, and shows a
 * no-data toast otherwise or on any exception. generateData filters the entries, makes one
 * colored, labeled slice for each entry it keeps and hands the result to the chart.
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

public class PieChartFragment3 extends Fragment {

    private PieChartView chart;
    private PieChartData data;
    private AnalysisData mData = null;
    /**
     * Each slice takes its color from its position in the filtered list, starting with
     * pie_color_01.
     */
    private int[] colors = {R.color.pie_color_01, R.color.pie_color_02,
            R.color.pie_color_03, R.color.pie_color_04, R.color.pie_color_05,
            R.color.pie_color_06, R.color.pie_color_07, R.color.pie_color_08,
            R.color.pie_color_09};

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_pie_chart, container, false);
        // The data is read once, when the view is created. The chart is not rebuilt later when
        // that data changes.
        mData = App.getInstance().getmData();
        chart = (PieChartView) rootView.findViewById(R.id.chart);
        chart.setOnValueTouchListener(new ValueTouchListener());
        try {
            // A null mData throws here and the catch shows the no-data toast. The chart is drawn
            // only for a non-empty list with isResult() true.
            if (mData.getData() != null && mData.getData().size() != 0 && mData.isResult()) {
                // Exceptions thrown from generateData are caught below and end in the same no-data
                // toast.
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
     * Slice touches are delivered here and ignored.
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
     * Builds one slice per top-level entry with a non-zero pi_no_po_vi_pv_num value and shows them in the chart.
     */
    private void generateData() {

        List<AnalysisData.DataBean> list = mData.getData();
        List<AnalysisData.DataBean> md1 = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            AnalysisData.DataBean md = list.get(i);
            // Entries count only if getPi_pater_id() is 1 and the value is non-zero; the rest are
            // skipped, so no slice of size zero appears.
            if (md.getPi_pater_id() == 1) {
                if (md.getPi_no_po_vi_pv_num()!=0) {
                    md1.add(md);
                }
            }
        }
        int numValues3=md1.size();
        List<SliceValue> values3 = new ArrayList<SliceValue>();
        for (int i = 0; i < numValues3; ++i) {
            // The +10 keeps small values visible. Values 1 and 30 are drawn as 11 and 40, so the
            // wedges show order but not the true ratio.
            SliceValue sliceValue3 = new SliceValue(md1.get(i).getPi_no_po_vi_pv_num() + 10,
                    getResources().getColor(colors[i]));
            // The label joins the city and the unshifted value, so it shows the real number rather
            // than the drawn one.
            sliceValue3.setLabel(md1.get(i).getPi_city() + md1.get(i).getPi_no_po_vi_pv_num());
            values3.add(sliceValue3);

        }

        this.data = new PieChartData(values3);
        // Labels are shown for all slices and drawn inside them. The pie is solid, and slices are
        // 5 apart.
        this.data.setHasLabels(true);
        this.data.setHasLabelsOnlyForSelected(false);
        this.data.setHasLabelsOutside(false);
        this.data.setHasCenterCircle(false);

        this.data.setCenterText1("贫困人数!");
        this.data.setSlicesSpacing(5);
        chart.setPieChartData(this.data);
    }
}
