/*
 * Robolectric tests of the guide screen IndexActivity. One checks its two-page pager and dot row:
 * a swipe on page 0 starts nothing, and tapping the second dot then swiping on page 1 opens
 * MainActivity and finishes the guide. The other serves a newer version and expects an install
 * intent for the apk.
 */
package com.quanora.povertyalleviation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.quanora.povertyalleviation.AppTestBase;
import com.quanora.povertyalleviation.R;
import com.quanora.povertyalleviation.util.UpdateTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IndexActivityTest extends AppTestBase {

	@Test
	public void picturesWithDotsAndSwipingPastTheLastOpensHome() throws Exception {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		ViewPager pager = (ViewPager) index.findViewById(R.id.viewpager);
		LinearLayout dots = (LinearLayout) index.findViewById(R.id.ll);
		waitFor("the start pictures", () -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		// The dot for the current page is disabled, so on page 0 dot 0 reads false; after the dot
		// tap the two roles swap.
		assertFalse(dots.getChildAt(0).isEnabled());

		swipeLeft(pager);
		// peekNextStartedActivity leaves the queue of started intents untouched, so a later follow
		// still sees the intent the final swipe starts.
		assertNull("a swipe on the first page stays", shadowOf(index).peekNextStartedActivity());

		dots.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(1).isEnabled());
		// Page 1 is the last of the two pages, so this swipe goes past the end, which is what
		// opens the home screen.
		swipeLeft(pager);
		follow(index, MainActivity.class);
		assertTrue(index.isFinishing());
	}

	@Test
	public void newerVersionOffersTheApkFromInstallUrl() throws Exception {
		restartServer(UpdateTest.newerVersion("files/povertyalleviation.apk"));
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		UpdateTest.acceptUpdate();
		Intent install = UpdateTest.awaitInstall(index);
		assertTrue(install.getData().getPath().endsWith(".apk"));
	}

	/**
	 * Sends a down at x=300 and then a move to x=150 at the same y, 50 ms later with the same
	 * downTime: a 150-pixel leftward drag with no ACTION_UP after it.
	 */
	private static void swipeLeft(ViewPager pager) {
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 100, 0));
	}
}
