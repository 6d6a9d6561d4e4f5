/*
 * Builds a tabbed pager. The "type" extra picks the tab titles and their fragments, and the
 * "title" extra sets the header. onResload creates one TextView tab per fragment in the same
 * order, tagged with its index. A tab click moves the pager to that index, and each page change
 * recolours the tabs through setCurTab, so the tabs and the pager stay in step in both directions.
 */
package com.quanora.povertyalleviation.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanora.povertyalleviation.App;
import com.quanora.povertyalleviation.BaseActivity;
import com.quanora.povertyalleviation.R;
import com.quanora.povertyalleviation.fragment.CaseFragment1;
import com.quanora.povertyalleviation.fragment.CaseFragment2;
import com.quanora.povertyalleviation.fragment.FirstFragment;
import com.quanora.povertyalleviation.fragment.SecondFragment;
import com.quanora.povertyalleviation.fragment.ThirdFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabbed lists: extra "type" 0 = news (工作动态, 政策法规, 通知公告), 1 = cases (脱贫案例, 帮扶案例);
 * extra "title" is the header.
 */
public class DynamicsActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private ViewPager mViewPager = null;
	private LinearLayout mIndicator = null;
	private List<Fragment> mFragments = null;
	private List<TextView> mTabs = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().addActivity(this);
		setContentView(R.layout.activity_dynamics);
		init();
	}

	@Override
	protected void onInitData() {
		initHeaderOther();
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		mIndicator = (LinearLayout) findViewById(R.id.id_indicator);
		mFragments = new ArrayList<Fragment>();
		mTabs = new ArrayList<TextView>();
	}

	@Override
	protected void onResload() {
		header_title.setText(getIntent().getStringExtra("title"));
		String[] titles;
		// Only type 1 gives the case tabs; 0, a missing extra or any other value gives the three
		// news tabs.
		if (getIntent().getIntExtra("type", 0) == 1) {
			titles = new String[] { "脱贫案例", "帮扶案例" };
			mFragments.add(new CaseFragment1());
			mFragments.add(new CaseFragment2());
		} else {
			titles = new String[] { "工作动态", "政策法规", "通知公告" };
			mFragments.add(new FirstFragment());
			mFragments.add(new SecondFragment());
			mFragments.add(new ThirdFragment());
		}
		// titles and mFragments have the same length and order, so tab i always leads to page i.
		for (int i = 0; i < titles.length; i++) {
			TextView tab = new TextView(this);
			tab.setText(titles[i]);
			tab.setTextSize(16);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 20, 0, 20);
			// The Integer tag marks the view as a tab for onClick and carries its page index.
			tab.setTag(i);
			tab.setOnClickListener(this);
			// Width 0 with weight 1 splits the indicator evenly, so three tabs each take a third.
			mIndicator.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			mTabs.add(tab);
		}
		// The adapter hands back the pre-built fragment instances from mFragments.
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}

			@Override
			public int getCount() {
				return mFragments.size();
			}
		});
		// Keeps every tab's fragment (and its list) alive.
		mViewPager.setOffscreenPageLimit(mFragments.size() - 1);
		// Page 0 is highlighted here because onPageSelected only fires when the page changes.
		setCurTab(0);
	}

	@Override
	protected void setMyViewClick() {
		// The page listener is attached after the adapter and the initial highlight are set.
		mViewPager.setOnPageChangeListener(this);
	}

	private void setCurTab(int position) {
		for (int i = 0; i < mTabs.size(); i++) {
			// The selected tab uses appcolor and every other tab black.
			mTabs.get(i).setTextColor(getResources().getColor(i == position ? R.color.appcolor : R.color.black));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		default:
			// Only the tabs carry an Integer tag; header_right has none and so falls through
			// without effect.
			if (v.getTag() instanceof Integer) {
				mViewPager.setCurrentItem((Integer) v.getTag());
			}
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setCurTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
