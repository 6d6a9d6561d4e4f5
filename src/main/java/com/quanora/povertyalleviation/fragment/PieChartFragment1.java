/*
 * Draws one pie chart of the pi_no_poor_vi count for rows with pi_pater_id 1, from the analysis
 * data held by App, and colours the slices from a fixed palette. onCreateView checks the data
 * first and calls generateData only when there is something to draw. Touching a slice does
 * nothing.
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

/**
 * A fragment containing a pie chart.
 */
public class PieChartFragment1 extends Fragment {
    private PieChartView chart;
    private PieChartData data;
    private AnalysisData mData = null;
    /**
     * Nine colour resource ids, indexed by slice position. A tenth slice makes colors[i] throw,
     * and onCreateView's catch then shows the no-data toast instead of a chart.
     */
    private int[] colors = new int[]{R.color.pie_color_01,R.color.pie_color_02,R.color.pie_color_03,R.color
            .pie_color_04,R.color.pie_color_05,R.color.pie_color_06,R.color.pie_color_07,R.color.pie_color_08,R
            .color.pie_color_09};
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_pie_chart, container, false);
        // Read from the App singleton, so its data must be loaded before this view is created.
        mData = App.getInstance().getmData();
        chart = (PieChartView) rootView.findViewById(R.id.chart);
        chart.setOnValueTouchListener(new ValueTouchListener());
        try {
            // Data that is null, empty, or not marked as a result only gets a toast, and the chart
            // is left without data. Any exception while building is caught and gets the same
            // toast, so the view is still returned.
            if(null==mData.getData() || mData.getData().size()==0 || !mData.isResult()){
                Toast.makeText(getContext(), "暂时没有数据哦！", Toast.LENGTH_SHORT).show();
            }else {
                generateData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "暂时没有数据哦！", Toast.LENGTH_SHORT).show();
        }
        return rootView;
    }


    private void generateData() {
        int numValues;
        List<AnalysisData.DataBean> list = mData.getData();
        List<AnalysisData.DataBean> md1 = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            AnalysisData.DataBean bean = list.get(i);
            // Rows are filtered, sized and labelled by pi_no_poor_vi.
            if (bean.getPi_pater_id() == 1 && bean.getPi_no_poor_vi() != 0) {
                md1.add(bean);
            }
        }
        numValues = md1.size();
        List<SliceValue> values2 = new ArrayList<SliceValue>();
        for (int i = 0; i < numValues; ++i) {
            // The resource id is resolved to a colour value. The slice is sized by the count plus
            // 10, so counts 5 and 45 give slices 15 and 55.
            SliceValue sliceValue=new SliceValue(md1.get(i).getPi_no_poor_vi() + 10, getResources().getColor(colors[i]));
            // The label joins the city name and the raw count with no separator.
            sliceValue.setLabel(md1.get(i).getPi_city()+md1.get(i).getPi_no_poor_vi());
            values2.add(sliceValue);
        }
        data = new PieChartData(values2);
        data.setHasLabels(true);
        data.setHasLabelsOnlyForSelected(false);
        data.setHasLabelsOutside(false);
        data.setHasCenterCircle(false);
        data.setCenterText1("贫困人数!");
        data.setSlicesSpacing(5);
        chart.setPieChartData(data);
    }

    /**
     * Registered on the chart, but both callbacks are empty, so selecting a slice shows nothing.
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
