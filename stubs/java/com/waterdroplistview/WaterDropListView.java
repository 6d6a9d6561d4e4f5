// Stand-in for WaterDropListView: a small working replacement written for this app's calls.
package com.waterdroplistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class WaterDropListView extends ListView implements AbsListView.OnScrollListener {
	private static final int REFRESH_HEIGHT = 60; // px to pull before a release refreshes

	public interface IWaterDropListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IWaterDropListViewListener listener;
	private TextView headerText;
	private TextView footerText;
	private float lastY = -1;
	private int headerHeight;
	private boolean refreshing;
	private boolean loading;
	private boolean pullLoadEnable;

	public WaterDropListView(Context context) {
		this(context, null);
	}

	public WaterDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		// The pull header here is a line of text whose height follows the finger. The library's
		// header draws a stretching water drop.
		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setText("下拉刷新");
		header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		footerText.setPadding(0, pad, 0, pad);
		footerText.setText("加载更多");
		footerText.setVisibility(View.GONE);
		footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		OnClickListener loadMore = new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		};
		footer.setOnClickListener(loadMore);
		footerText.setOnClickListener(loadMore);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setWaterDropListViewListener(IWaterDropListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerText.setText("加载更多");
	}

	private void startLoadMore() {
		if (!pullLoadEnable || loading || refreshing) {
			return;
		}
		loading = true;
		footerText.setText("正在加载...");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		headerHeight = Math.max(0, height);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
		lp.height = headerHeight;
		headerText.setLayoutParams(lp);
		if (refreshing) {
			headerText.setText("正在刷新...");
		} else {
			headerText.setText(headerHeight >= REFRESH_HEIGHT ? "松开刷新" : "下拉刷新");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (!refreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || dy > 0)) {
				setHeaderHeight(headerHeight + (int) (dy / 1.8f));
				return true;
			}
			break;
		default: // up / cancel
			lastY = -1;
			if (!refreshing && headerHeight > 0) {
				if (headerHeight >= REFRESH_HEIGHT && ev.getAction() == MotionEvent.ACTION_UP) {
					refreshing = true;
					setHeaderHeight(REFRESH_HEIGHT);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
				ev.setAction(MotionEvent.ACTION_CANCEL); // a pull is no item click
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// only a scroll the user made reaching the end loads more, not the first layout
		if (scrollState == SCROLL_STATE_IDLE && getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() >= getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
