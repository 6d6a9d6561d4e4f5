/*
 * Draws a pie chart of per-city counts from the analysis data held by App. onCreateView reads the
 * id argument, which picks the field that generateData uses to filter rows, size slices and label
 * them. Each slice is sized by that field plus 10, and the touch listener subtracts 10 again to
 * show the real count.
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
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.PieChartView;

/**
 * A fragment containing a pie chart.
 */
public class PieChartFragment extends Fragment {
    private PieChartView chart;
    private PieChartData data;

    /**
     * Taken from the App singleton rather than from arguments, so App must hold loaded data before
     * this view is created.
     */
    private AnalysisData mData = null;
    private int id;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_pie_chart, container, false);
        mData = App.getInstance().getmData();
        chart = (PieChartView) rootView.findViewById(R.id.chart);
        chart.setOnValueTouchListener(new ValueTouchListener());
        // getArguments() must return a Bundle here; a missing "id" key falls back to 1.
        id = getArguments().getInt("id", 1);
        generateData();
        return rootView;
    }


    /**
     * Keeps rows with pi_pater_id 1 whose field chosen by id is non-zero; slice size and label
     * use that same field.
     */
    private void generateData() {

        List<AnalysisData.DataBean> list = mData.getData();
        int numValues;
        List<AnalysisData.DataBean> md1 = new ArrayList<>();
        // Ids 1 and 4 read the same field, pi_no_poor_vi, and build identical slices. Id 2 uses
        // pi_poor_vil and id 3 uses pi_no_po_vi_pv_num.
        switch (id) {
            case 1:
                for (int i = 0; i < list.size(); i++) {
                    AnalysisData.DataBean bean = list.get(i);
                    if (bean.getPi_pater_id() == 1 && bean.getPi_no_poor_vi() != 0) {
                        md1.add(bean);
                    }
                }
                numValues = md1.size();
                List<SliceValue> values = new ArrayList<SliceValue>();
                for (int i = 0; i <numValues; ++i) {
                    // Adding 10 shrinks the gap between small and large counts. For example,
                    // counts 5 and 45 become slices 15 and 55, so the small city gets about 21% of
                    // the pie instead of 10%.
                    SliceValue sliceValue=new SliceValue(md1.get(i).getPi_no_poor_vi() + 10, ChartUtils.pickColor());
                    // The label is the city name followed directly by the raw count, with no
                    // separator.
                    sliceValue.setLabel(md1.get(i).getPi_city()+md1.get(i).getPi_no_poor_vi());
                    values.add(sliceValue);
                }
                data = new PieChartData(values);
                break;
            case 2:
                for (int i = 0; i < list.size(); i++) {
                    AnalysisData.DataBean bean = list.get(i);
                    if (bean.getPi_pater_id() == 1 && bean.getPi_poor_vil() != 0) {
                        md1.add(bean);
                    }
                }
                numValues = md1.size();
                List<SliceValue> values2 = new ArrayList<SliceValue>();
                for (int i = 0; i < numValues; ++i) {
                    SliceValue sliceValue=new SliceValue(md1.get(i).getPi_poor_vil() + 10, ChartUtils.pickColor());
                    // Same +10 sizing and city-plus-count label as case 1, applied to pi_poor_vil.
                    sliceValue.setLabel(md1.get(i).getPi_city()+md1.get(i).getPi_poor_vil());
                    values2.add(sliceValue);
                }
                data = new PieChartData(values2);
                break;
            case 3:
                for (int i = 0; i < list.size(); i++) {
                    AnalysisData.DataBean bean = list.get(i);
                    if (bean.getPi_pater_id() == 1 && bean.getPi_no_po_vi_pv_num() != 0) {
                        md1.add(bean);
                    }
                }
                numValues = md1.size();
                List<SliceValue> values3 = new ArrayList<SliceValue>();
                for (int i = 0; i < numValues; ++i) {
                    SliceValue sliceValue=new SliceValue(md1.get(i).getPi_no_po_vi_pv_num() + 10, ChartUtils.pickColor());
                    sliceValue.setLabel(md1.get(i).getPi_city()+md1.get(i).getPi_no_po_vi_pv_num());
                    values3.add(sliceValue);
                }
                data = new PieChartData(values3);
                break;
            case 4:
                for (int i = 0; i < list.size(); i++) {
                    AnalysisData.DataBean bean = list.get(i);
                    if (bean.getPi_pater_id() == 1 && bean.getPi_no_poor_vi() != 0) {
                        md1.add(bean);
                    }
                }
                numValues = md1.size();
                List<SliceValue> values4 = new ArrayList<SliceValue>();
                for (int i = 0; i < numValues; ++i) {
                    SliceValue sliceValue=new SliceValue(md1.get(i).getPi_no_poor_vi() + 10, ChartUtils.pickColor());
                    sliceValue.setLabel(md1.get(i).getPi_city()+md1.get(i).getPi_no_poor_vi());
                    values4.add(sliceValue);
                }
                data = new PieChartData(values4);
                break;
        }

        // Labels are drawn inside their slices and shown for every slice at once. No centre hole
        // is cut, and slices are separated by a spacing of 5.
        data.setHasLabels(true);
        data.setHasLabelsOnlyForSelected(false);
        data.setHasLabelsOutside(false);
        data.setHasCenterCircle(false);
        data.setCenterText1("贫困人数!");
        data.setSlicesSpacing(5);
        chart.setPieChartData(data);
    }

    private class ValueTouchListener implements PieChartOnValueSelectListener {

        @Override
        public void onValueSelected(int arcIndex, SliceValue value) {
           // Undoes the +10 added when the slice was built, so a slice of 35 reports 25.
           Toast.makeText(getActivity(),"Selected: " + (value.getValue()-10), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onValueDeselected() {
        }

    }

}
