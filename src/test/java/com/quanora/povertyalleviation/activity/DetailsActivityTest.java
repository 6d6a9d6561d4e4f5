/*
 * Robolectric tests for DetailsActivity. They cover the article HTML loaded into the WebView
 * against the server base URL, the header star that adds and removes a FavsBean row in the xUtils
 * database under ID, and the picture overlay opened through the JavaScript bridge and closed by a
 * tap or back. newsIntent supplies the extras and start builds the activity from them. saved reads
 * the stored favourite, and starred reads which drawable the star shows.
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
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.quanora.povertyalleviation.App;
import com.quanora.povertyalleviation.AppTestBase;
import com.quanora.povertyalleviation.R;
import com.quanora.povertyalleviation.object.FavsBean;
import com.quanora.povertyalleviation.util.CommonUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.xutils.x;

import java.time.Duration;

public class DetailsActivityTest extends AppTestBase {
	public static final String ID = "101";
	public static final String TITLE = "昭化区召开脱贫攻坚推进会";
	static final String DESC = "各乡镇和有关部门参加，会议部署了下一阶段工作。";

	/** The extras a news row passes for the first news item of type 1 (GetNews' bi_* fields). */
	public static Intent newsIntent() {
		// The picture lives on the test server, so openImage can really load it.
		String img = CommonUtility.SERVERURL + "files/news1.png";
		return new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
				.putExtra("title", TITLE)
				.putExtra("details", "<p>" + DESC + "</p><p><img src=\"" + img + "\"/></p>")
				.putExtra("description", DESC)
				.putExtra("id", ID)
				.putExtra("time", "2016-09-28T10:10:00");
	}

	static DetailsActivity start() {
		return Robolectric.buildActivity(DetailsActivity.class, newsIntent()).setup().get();
	}

	static FavsBean saved() throws Exception {
		return x.getDb(App.getInstance().getDaoConfig()).findById(FavsBean.class, ID);
	}

	static boolean starred(DetailsActivity a) {
		View star = a.findViewById(R.id.header_right);
		assertEquals(View.VISIBLE, star.getVisibility());
		// The background's source resource tells star from unstar; any other drawable fails the
		// check.
		int res = shadowOf(star.getBackground()).getCreatedFromResId();
		assertTrue("star or unstar", res == R.drawable.star || res == R.drawable.unstar);
		return res == R.drawable.star;
	}

	@Test
	public void showsArticleAndStarTogglesFavourite() throws Exception {
		DetailsActivity a = start();
		assertTrue(texts(a.findViewById(R.id.header_view)).contains(TITLE));
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) a.findViewById(R.id.content)).getLastLoadDataWithBaseURL();
		assertEquals(CommonUtility.SERVERURL, page.baseUrl);
		assertTrue(page.data, page.data.contains(TITLE));
		// The page's img tag is expected to be rewritten to full width with its original source.
		assertTrue(page.data, page.data.contains("<img width=100% src=\"" + CommonUtility.SERVERURL + "files/news1.png\""));
		assertFalse(starred(a));
		assertNull(saved());

		a.findViewById(R.id.header_right).performClick();
		assertTrue(starred(a));
		FavsBean fav = saved();
		assertNotNull(fav);
		assertEquals(TITLE, fav.getTitle());
		assertEquals(DESC, fav.getDescription());
		// The time is stored as passed in the intent, not reformatted.
		assertEquals("2016-09-28T10:10:00", fav.getTime());

		a.findViewById(R.id.header_right).performClick();
		assertFalse(starred(a));
		assertNull(saved());
	}

	@Test
	public void savedArticleStartsStarredAndCanBeUnstarred() throws Exception {
		// The first activity saves the favourite, and the second must read that state back from
		// the database when it starts.
		start().findViewById(R.id.header_right).performClick();
		DetailsActivity again = start();
		assertTrue(starred(again));
		again.findViewById(R.id.header_right).performClick();
		assertFalse(starred(again));
		assertNull(saved());
	}

	/** What the page's img onclick calls; waits until the enlarged picture has loaded. */
	static View openImage(DetailsActivity a) throws Exception {
		View overlay = a.findViewById(R.id.parent_pic);
		assertEquals(View.GONE, overlay.getVisibility());
		// Calls the bridge method directly, as the page's onclick would; the inner class needs the
		// activity as its outer instance.
		a.new JavascriptInter(a).openImage(CommonUtility.SERVERURL + "files/news1.png");
		ImageView picture = (ImageView) a.findViewById(R.id.img_pic);
		// The picture loads asynchronously, so the looper is run until the ImageView has a
		// drawable.
		waitFor("the enlarged picture", () -> picture.getDrawable() != null);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		return overlay;
	}

	@Test
	public void tappingAPictureOpensTheOverlayAndATapClosesIt() throws Exception {
		DetailsActivity a = start();
		View overlay = openImage(a);
		a.findViewById(R.id.bg_pic).performClick();
		// Lets the main looper run 500 ms so delayed or animated closing work completes before the
		// visibility check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, overlay.getVisibility());
		assertFalse(a.isFinishing());
	}

	@Test
	public void backClosesTheOverlayBeforeTheScreen() throws Exception {
		DetailsActivity a = start();
		View overlay = openImage(a);
		// The first back only hides the overlay; the second finishes the activity.
		a.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.GONE, overlay.getVisibility());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
