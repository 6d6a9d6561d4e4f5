// Stand-in for ConvenientBanner: a small working replacement written for this app's calls.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/** A ViewPager of holder-made pages with a row of indicator dots at the bottom. */
public class ConvenientBanner<T> extends RelativeLayout {
	private final ViewPager viewPager;
	private final LinearLayout indicator;
	private final Handler handler = new Handler();
	private final List<ImageView> dots = new ArrayList<ImageView>();
	private List<T> datas = new ArrayList<T>();
	private CBViewHolderCreator holderCreator;
	private int[] indicatorIds;
	private OnItemClickListener onItemClickListener;
	private ViewPager.OnPageChangeListener onPageChangeListener;
	private long turningTime;

	private final Runnable turning = new Runnable() {
		@Override
		public void run() {
			// Posted before the page turns, so a stopTurning() from a page callback holds.
			handler.postDelayed(this, turningTime);
			int count = datas.size();
			if (count > 0) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
			}
		}
	};

	public ConvenientBanner(Context context) {
		this(context, null);
	}

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicator = new LinearLayout(context);
		indicator.setOrientation(LinearLayout.HORIZONTAL);
		indicator.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(CENTER_HORIZONTAL);
		lp.bottomMargin = (int) (10 * context.getResources().getDisplayMetrics().density);
		addView(indicator, lp);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageScrolled(position, offset, offsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				updateDots(position);
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
		this.holderCreator = holderCreator;
		this.datas = datas != null ? datas : new ArrayList<T>();
		viewPager.setAdapter(new BannerAdapter());
		if (indicatorIds != null) {
			setPageIndicator(indicatorIds);
		}
		return this;
	}

	/** ids[0] = normal dot, ids[1] = the current page's dot. */
	public ConvenientBanner setPageIndicator(int[] ids) {
		indicatorIds = ids;
		indicator.removeAllViews();
		dots.clear();
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < datas.size(); i++) {
			ImageView dot = new ImageView(getContext());
			dot.setPadding(pad, 0, pad, 0);
			indicator.addView(dot);
			dots.add(dot);
		}
		updateDots(viewPager.getCurrentItem());
		return this;
	}

	public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		return this;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.onPageChangeListener = listener;
	}

	/** Moves to the next page (wrapping to 0) every ms milliseconds. */
	public void startTurning(long ms) {
		handler.removeCallbacks(turning);
		turningTime = ms;
		handler.postDelayed(turning, ms);
	}

	public void stopTurning() {
		handler.removeCallbacks(turning);
	}

	private void updateDots(int current) {
		if (indicatorIds == null || indicatorIds.length < 2) {
			return;
		}
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setImageResource(i == current ? indicatorIds[1] : indicatorIds[0]);
		}
	}

	private class BannerAdapter extends PagerAdapter {
		/**
		 * The count equals the data size, so swiping stops at the first and last page. The
		 * library's banner by default pages in an endless loop.
		 */
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			Holder<T> holder = (Holder<T>) holderCreator.createHolder();
			View view = holder.createView(getContext());
			holder.UpdateUI(getContext(), position, datas.get(position));
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(position);
					}
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
