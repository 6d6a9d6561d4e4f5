package com.quanora.povertyalleviation.activity;

import static org.junit.Assert.assertTrue;

import com.quanora.povertyalleviation.AppTestBase;
import com.quanora.povertyalleviation.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SmokeTest extends AppTestBase {
	@Test
	public void splashOpensHome() throws Exception {
		IndexActivity2 splash = Robolectric.buildActivity(IndexActivity2.class).setup().get();
		waitFor("str1", () -> IndexActivity2.str1 != null);
		System.out.println("SPLASH:\n" + texts(splash.getWindow().getDecorView()));
		splash.findViewById(R.id.open).performClick();
		MainActivity main = follow(splash, MainActivity.class);
		System.out.println("MAIN:\n" + texts(main.getWindow().getDecorView()));
		assertTrue(texts(main.getWindow().getDecorView()).contains(main.getString(R.string.main1)));
	}
}
