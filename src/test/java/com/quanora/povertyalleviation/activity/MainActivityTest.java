/*
 * Tests the home screen that start() builds: the six home entries and the intents they send, the
 * footer tabs that swap the fragment in content_frame, the settings tab's version check returning
 * after that tab is gone, the double back press, and the share footer. content() runs the main
 * looper before it looks up the fragment. waitForRequests uses the xUtils worker threads to tell
 * when network work has settled. The share tests reset IndexActivity2's static link parts first,
 * because static fields keep their values from one test to the next.
 */
package com.quanora.povertyalleviation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.quanora.povertyalleviation.AppTestBase;
import com.quanora.povertyalleviation.R;
import com.quanora.povertyalleviation.fragment.FavFragment;
import com.quanora.povertyalleviation.fragment.MainFragment;
import com.quanora.povertyalleviation.fragment.SettingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

public class MainActivityTest extends AppTestBase {
	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private String screen(MainActivity main) {
		return texts(main.getWindow().getDecorView());
	}

	private Fragment content(MainActivity main) {
		// Fragment commits from a tab click are posted to the looper, so it must run before
		// findFragmentById can see the new fragment.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Idles the main looper until no xUtils request is in flight (its worker threads all parked). */
	private static void waitForRequests() throws Exception {
		waitFor("the requests to return", () -> {
			// Threads are matched by the exact name "xutils-http". An empty list counts as not
			// done, so the wait needs at least one such thread to have started.
			List<Thread> workers = Thread.getAllStackTraces().keySet().stream()
					.filter(t -> t.getName().equals("xutils-http")).collect(Collectors.toList());
			// Every worker WAITING is taken as an idle pool; any other state, TIMED_WAITING
			// included, keeps the wait going.
			return !workers.isEmpty() && workers.stream().allMatch(t -> t.getState() == Thread.State.WAITING);
		});
		// Request callbacks are posted to the main thread, so idling here runs them before the
		// test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void homeEntriesOpenTheirScreens() {
		MainActivity main = start();
		// The three arrays are parallel: entry i, its label and the activity it should open. main1
		// and main6 both open DynamicsActivity and differ only in their extras.
		int[] entries = { R.id.main1, R.id.main2, R.id.main3, R.id.main4, R.id.main5, R.id.main6 };
		int[] labels = { R.string.main1, R.string.main2, R.string.main3, R.string.main4, R.string.main5, R.string.main6 };
		Class<?>[] screens = { DynamicsActivity.class, QueryActivity.class, AnalysisActivity.class,
				PlanActivity.class, HelpActivity.class, DynamicsActivity.class };
		for (int i = 0; i < entries.length; i++) {
			assertTrue(screen(main).contains(main.getString(labels[i])));
			main.findViewById(entries[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each turn of the loop sees
			// only the intent its own click started.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertNotNull("main" + (i + 1) + " opens nothing", started);
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// Only the two DynamicsActivity entries are checked for extras: main1 sends type 0 and
			// main6 type 1, each with its label as title. The -1 default makes a missing extra
			// fail.
			if (i == 0 || i == 5) {
				assertEquals(i == 0 ? 0 : 1, started.getIntExtra("type", -1));
				assertEquals(main.getString(labels[i]), started.getStringExtra("title"));
			}
		}
	}

	@Test
	public void footerTabsSwitchTheContent() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.footer3).performClick();
		assertTrue(content(main) instanceof FavFragment);
		main.findViewById(R.id.footer4).performClick();
		assertTrue(content(main) instanceof SettingFragment);
		assertTrue(screen(main).contains(main.getString(R.string.checkUpdate)));
		// The version check sent by the settings tab is let finish while SettingFragment is still
		// the shown fragment.
		waitForRequests(); // the settings' version check
		main.findViewById(R.id.footer1).performClick();
		assertTrue(content(main) instanceof MainFragment);
		assertTrue(screen(main).contains(main.getString(R.string.main1)));
	}

	/** The settings' version check answering after the tab was left must not crash the app. */
	@Test
	public void leavingSettingsBeforeItsCheckReturns() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.footer4).performClick();
		main.getSupportFragmentManager().executePendingTransactions(); // sends the version check
		main.findViewById(R.id.footer1).performClick();
		main.getSupportFragmentManager().executePendingTransactions(); // home, before the reply is handled
		// Requests finish only after home has replaced the settings fragment, so the reply arrives
		// for a fragment no longer shown. The test passes if that throws nothing and home stays in
		// place.
		waitForRequests();
		assertTrue(content(main) instanceof MainFragment);
	}

	@Test
	public void backTwiceLeaves() {
		MainActivity main = start();
		main.onBackPressed();
		// The first press only shows the toast and keeps the activity. The second press, with no
		// clock advanced between them, finishes it.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void shareSendsTheLoadedLink() throws Exception {
		// appUrlHead and appUrlTail are static, so values left by an earlier test are cleared
		// before the splash screen fills them again.
		IndexActivity2.appUrlHead = null;
		IndexActivity2.appUrlTail = null;
		IndexActivity2 splash = Robolectric.buildActivity(IndexActivity2.class).setup().get();
		waitFor("the share link", () -> IndexActivity2.appUrlHead != null && IndexActivity2.appUrlTail != null);
		splash.findViewById(R.id.open).performClick();
		MainActivity main = follow(splash, MainActivity.class);
		main.findViewById(R.id.footer2).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is the two parts joined: the server base from the system property, then
		// the relative path files/povertyalleviation.apk.
		assertEquals(System.getProperty("povertyalleviation.server") + "files/povertyalleviation.apk",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareWithoutLinkShowsToast() {
		IndexActivity2.appUrlHead = null;
		IndexActivity2.appUrlTail = null;
		// With both link parts null, the share click ends in the failure toast and no chooser is
		// started.
		MainActivity main = start();
		main.findViewById(R.id.footer2).performClick();
		assertEquals("分享失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
