/*
 * Robolectric tests of the settings tab of MainActivity, run against the local API server that
 * AppTestBase starts. The first test covers the version label, the cache size and its clearing,
 * and the up-to-date check. The second serves data announcing a newer version and follows the red
 * dot into the same update flow that UpdateTest uses.
 */
package com.quanora.povertyalleviation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quanora.povertyalleviation.ACache;
import com.quanora.povertyalleviation.AppTestBase;
import com.quanora.povertyalleviation.R;
import com.quanora.povertyalleviation.activity.MainActivity;
import com.quanora.povertyalleviation.util.UpdateTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class SettingFragmentTest extends AppTestBase {

	/**
	 * Idling the main looper runs what the footer click posted, so the settings views can be found
	 * as soon as this returns.
	 */
	private static MainActivity openSettings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.footer4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void versionCacheSizeClearingAndUpToDateCheck() throws Exception {
		// 3000 characters stored in the app cache give it enough data for the size label to end in
		// KB.
		char[] text = new char[3000];
		Arrays.fill(text, 'x');
		ACache.get(RuntimeEnvironment.getApplication()).put("filler", new String(text));
		MainActivity main = openSettings();
		TextView size = (TextView) main.findViewById(R.id.data_size);
		assertEquals("V 1.0", ((TextView) main.findViewById(R.id.version_code)).getText().toString());
		String before = size.getText().toString();
		assertTrue(before, before.endsWith("KB"));

		// The click only opens a confirmation dialog, and the size label keeps its value until the
		// positive button is pressed.
		main.findViewById(R.id.clear_data).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定清除缓存吗?"));
		assertEquals(before, size.getText().toString());
		confirm.findViewById(R.id.positiveButton).performClick();
		assertEquals("0.0Byte", size.getText().toString());
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());

		// With the default server data the check ends in the up-to-date toast, which comes after a
		// network round trip, so the test polls for it.
		main.findViewById(R.id.check_update).performClick();
		waitFor("the up-to-date toast", () -> "当前为最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void newerVersionShowsRedDotAndCheckOffersTheUpdate() throws Exception {
		// With versionCode 2 served, the tab's own check shows the red dot. AppTestBase restores
		// the default data after each test.
		restartServer(UpdateTest.newerVersion("files/povertyalleviation.apk"));
		MainActivity main = openSettings();
		View dot = main.findViewById(R.id.tishi_circle);
		waitFor("the red dot", () -> dot.getVisibility() == View.VISIBLE);
		main.findViewById(R.id.check_update).performClick();
		UpdateTest.acceptUpdate();
		UpdateTest.awaitInstall(main);
	}
}
