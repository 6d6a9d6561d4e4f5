/*
 * Draws a grouped column chart of counts per district from the AnalysisData held by the App
 * instance. onCreateView reads that data, and generateDefaultData runs only when the data is
 * marked as a result and has entries. It filters the entries, builds one column of four coloured
 * values for each kept entry and labels the x axis with each entry's pi_city. Otherwise, or on any
 * exception, a no-data toast is shown and the chart gets no data.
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

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;

/**
 * A fragment containing a column chart.
 */
public class ColumnChartFragment extends Fragment {

    private ColumnChartView chart;
    private ColumnChartData data;
    /**
     * Static, so it is shared by all instances of this fragment; each onCreateView overwrites it.
     */
    private static AnalysisData myData = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_column_chart, container, false);

        chart = (ColumnChartView) rootView.findViewById(R.id.chart);
        // Value touches go to ValueTouchListener, whose callbacks do nothing.
        chart.setOnValueTouchListener(new ValueTouchListener());

        // The data comes from the App instance. If it is null, the check below throws and the
        // catch shows the no-data toast.
        myData = App.getInstance().getmData();

        try {
            if (myData.getData() != null && myData.getData().size() != 0 && myData.isResult() ){
                generateDefaultData();
            }else {
                Toast.makeText(getContext(),"暂时没有数据哦！",Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getContext(),"暂时没有数据哦！",Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }

    /**
     * 绘制默认表格
     */
    private void generateDefaultData() {
        int numSubcolumns = 4;
        int numColumns = 8;


        List<AnalysisData.DataBean> dataBeenList = myData.getData();
        List<AnalysisData.DataBean> dataBeenList2 = new ArrayList<>();

        //只显示几个数据量不为0的的
        for (int i = 0; i < dataBeenList.size(); i++) {
            AnalysisData.DataBean dataBean = dataBeenList.get(i);
            // An entry is kept when pi_pater_id is 1 and pi_no_poor_vi is not 0; for example, ten
            // entries of which four pass give four columns.
            if (dataBean.getPi_pater_id() == 1 && dataBean.getPi_no_poor_vi() != 0) {
                dataBeenList2.add(dataBean);
            }
        }

        List<Column> columns = new ArrayList<>();
        List<SubcolumnValue> values;
        // Up to eight columns are drawn from the first filtered entries; any extra entries are
        // ignored.
        for (int i = 0; i < numColumns && i < dataBeenList2.size(); ++i) {

            values = new ArrayList<>();
            // Each column gets four subcolumns in a fixed order: blue pi_no_poor_vi, green
            // pi_no_po_vi_pv_num, orange pi_poor_vil, red pi_poor_vil_pv_num, each cast to float.
            for (int j = 0; j < numSubcolumns; ++j) {
                switch (j) {
                    case 0:
                        values.add(new SubcolumnValue((float) dataBeenList2.get(i).getPi_no_poor_vi(), ChartUtils.COLOR_BLUE));
                        break;
                    case 1:
                        values.add(new SubcolumnValue((float) dataBeenList2.get(i).getPi_no_po_vi_pv_num(), ChartUtils.COLOR_GREEN));
                        break;
                    case 2:
                        values.add(new SubcolumnValue((float) dataBeenList2.get(i).getPi_poor_vil(), ChartUtils.COLOR_ORANGE));
                        break;
                    case 3:
                        values.add(new SubcolumnValue((float) dataBeenList2.get(i).getPi_poor_vil_pv_num(), ChartUtils.COLOR_RED));
                        break;
                }
            }

            Column column = new Column(values);
            // Every value shows its label at all times, not only while selected.
            column.setHasLabels(true);
            column.setHasLabelsOnlyForSelected(false);
            columns.add(column);
        }

        data = new ColumnChartData(columns);


        Axis axisX = new Axis();
        // Only the y axis draws grid lines.
        Axis axisY = new Axis().setHasLines(true);
        axisX.setName("区县");
        axisY.setName("数量");

        List<AxisValue> xAxisValues = new ArrayList<AxisValue>();
        // The x-axis labels use the column indices, so every label is read from the filtered
        // list.
        for (int i = 0; i < columns.size(); i++) {
            xAxisValues.add(new AxisValue(i, dataBeenList2.get(i).getPi_city().toCharArray()));
        }

        axisX.setValues(xAxisValues);

        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);


        // The chart shows data only once it is set here; if no entry passes the filter, it gets
        // zero columns and no axis labels.
        chart.setColumnChartData(data);

    }


    /**
     * Both callbacks are empty, so selecting or deselecting a column triggers no action in this
     * fragment.
     */
    private class ValueTouchListener implements ColumnChartOnValueSelectListener {

        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
        }

        @Override
        public void onValueDeselected() {

        }

    }

}
