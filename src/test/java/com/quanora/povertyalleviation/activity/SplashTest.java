/*
 * Tests the start screen IndexActivity2 online, after a declined update, offline, and with the
 * server down. Online it loads the picture list and the app link, caches the list under
 * index_images in ACache, turns the banner on the main looper's clock, then opens MainActivity by
 * itself or from the open button. Offline it uses the cached list if there is one, and otherwise
 * shows a no-network dialog. The static link parts are cleared before each test.
 */
package com.quanora.povertyalleviation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.quanora.povertyalleviation.ACache;
import com.quanora.povertyalleviation.AppTestBase;
import com.quanora.povertyalleviation.R;
import com.quanora.povertyalleviation.util.UpdateTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SplashTest extends AppTestBase {
	/**
	 * A cached picture list in the same form the online test finds stored: a JSON array of two
	 * image URLs. Only the resulting count of 2 pages is checked.
	 */
	private static final String START = "[\"http://127.0.0.1:1/files/start1.png\",\"http://127.0.0.1:1/files/start2.png\"]";

	@Before
	public void clearLinks() {
		IndexActivity2.appUrlHead = null;
		IndexActivity2.appUrlTail = null;
	}

	@Test
	public void onlineStartShowsCachesAndMovesOnToHome() throws Exception {
		IndexActivity2 splash = Robolectric.buildActivity(IndexActivity2.class).setup().get();
		ViewPager pager = pager(splash);
		waitFor("the start pictures", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		// The link is split into the server base and the relative apk path, the two parts the
		// share button joins.
		assertEquals(System.getProperty("povertyalleviation.server"), IndexActivity2.appUrlHead);
		assertEquals("files/povertyalleviation.apk", IndexActivity2.appUrlTail);
		String cached = ACache.get(splash).getAsString("index_images");
		assertTrue(cached, cached.contains("start1.png") && cached.contains("start2.png"));
		// The banner turns to the last picture, and soon after the home screen opens by itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(1, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(1, pager.getCurrentItem()); // the banner stopped on the last picture
		// The home screen starts with no tap at some point after the last picture, so the wait is
		// only for an intent to appear.
		waitFor("the home screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
		follow(splash, MainActivity.class);
		// The open button starts MainActivity as well, so a second follow finds another intent.
		splash.findViewById(R.id.open).performClick();
		follow(splash, MainActivity.class);
	}

	@Test
	public void declinedUpdateGoesOnToTheStartPictures() throws Exception {
		restartServer(UpdateTest.newerVersion("files/povertyalleviation.apk"));
		IndexActivity2 splash = Robolectric.buildActivity(IndexActivity2.class).setup().get();
		// Declining in the update dialog lets the screen carry on as it does online: pictures,
		// then home.
		UpdateTest.updateDialog().findViewById(R.id.negativeButton).performClick();
		ViewPager pager = pager(splash);
		waitFor("the start pictures", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		waitFor("the home screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
		follow(splash, MainActivity.class);
	}

	@Test
	public void offlineStartUsesCachedPicturesOrTellsThereIsNoNetwork() throws Exception {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// With no network and nothing cached, the first start shows the dialog, and its positive
		// button leads home.
		IndexActivity2 first = Robolectric.buildActivity(IndexActivity2.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("没有网络连接，请检查网络"));
		dialog.findViewById(R.id.positiveButton).performClick();
		follow(first, MainActivity.class);

		// With the list cached under the same key, the second start builds a two-page banner
		// offline and only toasts. The latest dialog is still the first one, so no new dialog
		// opened.
		ACache.get(first).put("index_images", START);
		IndexActivity2 second = Robolectric.buildActivity(IndexActivity2.class).setup().get();
		assertEquals(2, pager(second).getAdapter().getCount());
		assertEquals("网络连接不可用，请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void serverDownShowsUpdateFailedAndFetchFailedDialog() throws Exception {
		stopServer();
		IndexActivity2 splash = Robolectric.buildActivity(IndexActivity2.class).setup().get();
		// Both failures show: the update check's toast and the picture fetch's dialog. Neither
		// link part is set and the pager gets no adapter.
		waitFor("the failure dialog", () -> ShadowDialog.getLatestDialog() != null);
		assertEquals("更新失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("获取失败，请稍后重试"));
		assertNull(IndexActivity2.appUrlHead);
		assertNull(pager(splash).getAdapter());
	}

	/** The banner's ViewPager. */
	private static ViewPager pager(Activity splash) {
		// Only the banner's direct children are searched, since the convenientBanner id names the
		// container, not the pager.
		ViewGroup banner = (ViewGroup) splash.findViewById(R.id.convenientBanner);
		for (int i = 0; i < banner.getChildCount(); i++) {
			if (banner.getChildAt(i) instanceof ViewPager) {
				return (ViewPager) banner.getChildAt(i);
			}
		}
		throw new AssertionError("no ViewPager in the banner");
	}
}
