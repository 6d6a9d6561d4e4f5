/*
 * Tests the favourites tab, which is backed by the xUtils database. star() opens a news article in
 * DetailsActivity and clicks header_right to star it. The home screen's footer3 tab then lists
 * that article, and tapping the row reopens it with the saved fields. Unstarring it from the
 * details screen empties the list once the home screen comes back to the front.
 */
package com.quanora.povertyalleviation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.quanora.povertyalleviation.App;
import com.quanora.povertyalleviation.AppTestBase;
import com.quanora.povertyalleviation.R;
import com.quanora.povertyalleviation.activity.DetailsActivity;
import com.quanora.povertyalleviation.activity.DetailsActivityTest;
import com.quanora.povertyalleviation.activity.MainActivity;
import com.quanora.povertyalleviation.object.FavsBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

public class FavFragmentTest extends AppTestBase {

	/** Stars the article in its details screen, as a user does from a news row. */
	private static void star() {
		// Only setup runs; the star click has stored the article before any home screen is built.
		Robolectric.buildActivity(DetailsActivity.class, DetailsActivityTest.newsIntent()).setup().get()
				.findViewById(R.id.header_right).performClick();
	}

	/** The home screen's footer "收藏", waiting until the list has laid out its rows. */
	private static ListView favourites(MainActivity main, int rows) throws Exception {
		main.findViewById(R.id.footer3).performClick();
		// The list belongs to the fragment, so its view exists only after the tab switch has gone
		// through.
		waitFor("the favourites list", () -> main.findViewById(R.id.list) != null);
		ListView list = (ListView) main.findViewById(R.id.list);
		// The wait is on child views, not the adapter count, so rows are laid out before
		// getChildAt is used.
		waitFor(rows + " rows", () -> list.getAdapter() != null && list.getChildCount() == rows);
		return list;
	}

	@Test
	public void starredArticleIsListedAndItsRowOpensIt() throws Exception {
		star();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = favourites(main, 1);
		String row = texts(list.getChildAt(0));
		assertTrue(row, row.contains(DetailsActivityTest.TITLE));
		assertTrue(row, row.contains("2016-09-28"));

		list.getChildAt(0).performClick();
		DetailsActivity opened = follow(main, DetailsActivity.class);
		// The expected extras are read back from the database row stored under
		// DetailsActivityTest.ID, so the row must pass on what was saved.
		FavsBean saved = x.getDb(App.getInstance().getDaoConfig()).findById(FavsBean.class, DetailsActivityTest.ID);
		Intent intent = opened.getIntent();
		assertEquals(saved.getTitle(), intent.getStringExtra("title"));
		assertEquals(saved.getContent(), intent.getStringExtra("details"));
		assertEquals(saved.getDescription(), intent.getStringExtra("description"));
		assertEquals(DetailsActivityTest.ID, intent.getStringExtra("id"));
		// The time extra keeps the stored form with T and seconds, while the row itself shows only
		// the date.
		assertEquals("2016-09-28T10:10:00", intent.getStringExtra("time"));
		assertTrue(texts(opened.findViewById(R.id.header_view)).contains(DetailsActivityTest.TITLE));
	}

	@Test
	public void unstarredArticleLeavesTheFavourites() throws Exception {
		star();
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		ListView list = favourites(main, 1);
		list.getChildAt(0).performClick();
		// Pause and stop put the home screen behind DetailsActivity, so the later restart, start
		// and resume run its return path.
		screen.pause().stop();
		// This second header_right click, on the reopened article, unstars it.
		follow(main, DetailsActivity.class).findViewById(R.id.header_right).performClick();

		// Reset so the 暂无收藏 check can only see a toast from the reload.
		ShadowToast.reset();
		screen.restart().start().resume(); // back from the details screen
		// The list is expected to reload on resume; the empty result empties the list and brings
		// the toast.
		waitFor("the list without the row", () -> list.getChildCount() == 0);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("暂无收藏", ShadowToast.getTextOfLatestToast());
	}
}
