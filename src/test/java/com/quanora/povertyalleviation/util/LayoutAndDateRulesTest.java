/*
 * Robolectric checks of two rules. FlowLayout moves a child that does not fit onto a new row and
 * keeps its margins, and TimeDateUtils cuts a server time down to its date.
 */
package com.quanora.povertyalleviation.util;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.RadioGroup;

import com.quanora.povertyalleviation.view.FlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutAndDateRulesTest {

	@Test
	public void flowLayoutWrapsAChildThatDoesNotFitKeepingMargins() {
		FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication());
		View[] children = new View[3];
		for (int i = 0; i < children.length; i++) {
			// each child takes 100 + 2 * 10 = 120 px of the 300 px row, as QueryActivity2's buttons (margins 12)
			children[i] = new View(RuntimeEnvironment.getApplication());
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(100, 40);
			lp.setMargins(10, 10, 10, 10);
			flow.addView(children[i], lp);
		}
		// Trace: children 0 and 1 fill 0 to 240 of the 300 px row, so child 1 sits at 120 + 10 =
		// 130. Child 2 would end at 360, so it wraps to the second row with top 60 + 10 = 70.
		flow.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());

		assertEquals(120, flow.getMeasuredHeight()); // two rows of 10 + 40 + 10
		assertEquals(130, children[1].getLeft());
		assertEquals(10, children[1].getTop());
		assertEquals(10, children[2].getLeft());
		assertEquals(70, children[2].getTop());
		assertEquals(100, children[2].getWidth());
	}

	@Test
	public void serverTimeBecomesTheDateAndOtherTextStays() {
		assertEquals("2016-09-12", TimeDateUtils.formatDateFromDatabaseTime("2016-09-12T10:20:00"));
		// This text matches neither parse pattern, so it comes back unchanged.
		assertEquals("昨天", TimeDateUtils.formatDateFromDatabaseTime("昨天"));
	}
}
