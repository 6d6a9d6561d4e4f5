/*
 * Shows a single chart screen. The header title comes from the "title" extra, and the "id" extra
 * picks which chart fragment is placed into content_frame. Header clicks are wired in
 * initHeaderOther, and only the back button acts on them.
 */
package com.quanora.povertyalleviation.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.quanora.povertyalleviation.App;
import com.quanora.povertyalleviation.BaseActivity;
import com.quanora.povertyalleviation.R;
import com.quanora.povertyalleviation.fragment.ColumnChartFragment;
import com.quanora.povertyalleviation.fragment.PieChartFragment1;
import com.quanora.povertyalleviation.fragment.PieChartFragment2;
import com.quanora.povertyalleviation.fragment.PieChartFragment3;
import com.quanora.povertyalleviation.fragment.PieChartFragment4;

/**
 * 统计图: extra "id" 0 is the column chart, 1..4 the pie charts; extra "title" is the header.
 */
public class ChartActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_chart);
		init();
	}

	@Override
	protected void onInitData() {
		initHeaderOther();
	}

	@Override
	protected void onResload() {
		header_title.setText(getIntent().getStringExtra("title"));
		Fragment fragment;
		// A missing id defaults to 0, and any value outside 1..4 (for example 7) also gets the
		// column chart.
		switch (getIntent().getIntExtra("id", 0)) {
		case 1:
			fragment = new PieChartFragment1();
			break;
		case 2:
			fragment = new PieChartFragment2();
			break;
		case 3:
			fragment = new PieChartFragment3();
			break;
		case 4:
			fragment = new PieChartFragment4();
			break;
		default:
			fragment = new ColumnChartFragment();
			break;
		}
		// replace leaves exactly one chart fragment in the container.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}

	@Override
	protected void setMyViewClick() {
	}

	@Override
	public void onClick(View v) {
		// header_right also calls this method, but no case handles it.
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		}
	}
}
