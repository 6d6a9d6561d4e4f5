/*
 * Home screen with six entries. onInitData finds the six TextViews in the activity's view tree,
 * setMyViewClick makes this fragment their click listener, and onClick routes by view id. main1
 * and main6 both open DynamicsActivity, with type 0 or 1 and a title string. The other four
 * entries open their screens with no extras.
 */
package com.quanora.povertyalleviation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanora.povertyalleviation.BaseFragment;
import com.quanora.povertyalleviation.R;
import com.quanora.povertyalleviation.activity.AnalysisActivity;
import com.quanora.povertyalleviation.activity.DynamicsActivity;
import com.quanora.povertyalleviation.activity.HelpActivity;
import com.quanora.povertyalleviation.activity.PlanActivity;
import com.quanora.povertyalleviation.activity.QueryActivity;

/**
 * 首页: six entries, each opening its own screen.
 */
public class MainFragment extends BaseFragment {
	private TextView main1, main2, main3, main4, main5, main6;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main, container, false);
	}

	@Override
	protected void onInitData() {
		// These lookups go through the activity and rely on the fragment layout already being in
		// place when the hooks run.
		main1 = (TextView) getActivity().findViewById(R.id.main1);
		main2 = (TextView) getActivity().findViewById(R.id.main2);
		main3 = (TextView) getActivity().findViewById(R.id.main3);
		main4 = (TextView) getActivity().findViewById(R.id.main4);
		main5 = (TextView) getActivity().findViewById(R.id.main5);
		main6 = (TextView) getActivity().findViewById(R.id.main6);
	}

	@Override
	protected void onResload() {
	}

	@Override
	protected void setMyViewClick() {
		main1.setOnClickListener(this);
		main2.setOnClickListener(this);
		main3.setOnClickListener(this);
		main4.setOnClickListener(this);
		main5.setOnClickListener(this);
		main6.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A Bundle is made on every click but filled only for main1 and main6; the other entries
		// pass null, so openActivity adds no extras.
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.main1:// 新闻动态
			// Type 0 makes DynamicsActivity build the three news tabs.
			bundle.putInt("type", 0);
			bundle.putString("title", getString(R.string.main1));
			openActivity(DynamicsActivity.class, bundle);
			break;
		case R.id.main2:
			openActivity(QueryActivity.class, null);
			break;
		case R.id.main3:
			openActivity(AnalysisActivity.class, null);
			break;
		case R.id.main4:
			openActivity(PlanActivity.class, null);
			break;
		case R.id.main5:
			openActivity(HelpActivity.class, null);
			break;
		case R.id.main6:// 案例
			// Type 1 makes DynamicsActivity build the two case tabs.
			bundle.putInt("type", 1);
			bundle.putString("title", getString(R.string.main6));
			openActivity(DynamicsActivity.class, bundle);
			break;
		}
	}
}
