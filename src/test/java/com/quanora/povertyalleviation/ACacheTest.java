/*
 * Checks that an ACache value put with a lifetime argument of 1 eventually reads back as null,
 * while a value put without one is still returned afterwards.
 */
package com.quanora.povertyalleviation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ACacheTest extends AppTestBase {
	@Test
	public void timedValueExpiresUntimedStays() throws Exception {
		ACache cache = ACache.get(RuntimeEnvironment.getApplication());
		cache.put("timed", "a", 1);
		cache.put("kept", "b");
		assertEquals("a", cache.getAsString("timed"));
		// waitFor polls every 20 ms for up to ten seconds.
		waitFor("the timed value to expire", () -> cache.getAsString("timed") == null);
		assertEquals("b", cache.getAsString("kept"));
	}
}
