/*
 * Robolectric tests for AnalysisActivity and the ChartActivity it opens, run against the local API
 * server started in AppTestBase. loaded() builds the activity and waits until App reports the
 * analysis data loaded and the loading dialog is gone. open() clicks one of five buttons and
 * starts the ChartActivity it requested. Expected slices come from the same api-data.json the
 * server serves, so editing that file moves the expectations. Other tests cover a stopped server
 * and a missing network.
 */
package com.quanora.povertyalleviation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quanora.povertyalleviation.App;
import com.quanora.povertyalleviation.AppTestBase;
import com.quanora.povertyalleviation.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

public class AnalysisChartsTest extends AppTestBase {
	/**
	 * The index into this array is the "id" extra the chart receives; 0 is the column chart and 1
	 * to 4 are the pie charts.
	 */
	private static final int[] BUTTONS = { R.id.ac_analysis_01, R.id.ac_analysis_02, R.id.ac_analysis_03,
			R.id.ac_analysis_04, R.id.ac_analysis_05 };
	/** The figure each pie chart (id 1..4) shows. */
	private static final String[] FIGURES = { null, "pi_no_poor_vi", "pi_poor_vil", "pi_no_po_vi_pv_num",
			"pi_poor_vil_pv_num" };

	/**
	 * Both conditions are needed: the data flag alone may turn true before the loading dialog is
	 * closed.
	 */
	private static AnalysisActivity loaded() throws Exception {
		AnalysisActivity a = Robolectric.buildActivity(AnalysisActivity.class).setup().get();
		waitFor("the figures", () -> App.getInstance().isLoadAnalysisData() && !a.isshowdialog());
		return a;
	}

	private static ChartActivity open(AnalysisActivity a, int id) throws Exception {
		a.findViewById(BUTTONS[id]).performClick();
		ChartActivity chart = follow(a, ChartActivity.class);
		waitFor("the chart", () -> chart.findViewById(R.id.chart) != null);
		return chart;
	}

	private static List<String> slices(ChartActivity chart) {
		List<String> labels = new ArrayList<>();
		// Each label is read as text, a city name followed by its figure.
		for (SliceValue v : ((PieChartView) chart.findViewById(R.id.chart)).getPieChartData().getValues()) {
			labels.add(new String(v.getLabelAsChars()));
		}
		return labels;
	}

	@Test
	public void loadsTheFiguresAndEachButtonOpensItsChart() throws Exception {
		AnalysisActivity a = loaded();
		JsonArray areas = data().getAsJsonArray("areas");
		// Every area row in the file must be parsed into App's data.
		assertEquals(areas.size(), App.getInstance().getmData().getData().size());
		for (int id = 0; id < BUTTONS.length; id++) {
			String button = ((TextView) a.findViewById(BUTTONS[id])).getText().toString();
			ChartActivity chart = open(a, id);
			Intent intent = chart.getIntent();
			assertEquals(id, intent.getIntExtra("id", -1));
			// The title is the button's own text prefixed with 广元市.
			assertEquals("广元市" + button, intent.getStringExtra("title"));
			assertTrue(texts(chart.findViewById(R.id.header_view)).contains("广元市" + button));
			if (id == 0) {
				// The column chart has no slices to compare; with the default data it draws eight
				// columns.
				assertEquals(8, ((ColumnChartView) chart.findViewById(R.id.chart)).getColumnChartData().getColumns().size());
				continue;
			}
			List<String> expected = new ArrayList<>();
			for (JsonElement e : areas) {
				JsonObject row = e.getAsJsonObject();
				int figure = row.get(FIGURES[id]).getAsInt();
				// A slice is expected for each row with pi_pater_id 1 and a non-zero figure,
				// labelled in file order. For example, a row with pi_city "X" and figure 12
				// expects "X12", and one with figure 0 expects no slice.
				if (row.get("pi_pater_id").getAsInt() == 1 && figure != 0) {
					expected.add(row.get("pi_city").getAsString() + figure);
				}
			}
			assertEquals(FIGURES[id], expected, slices(chart));
		}
	}

	@Test
	public void eachChartFiltersOnItsOwnFigure() throws Exception {
		JsonObject data = data();
		for (JsonElement e : data.getAsJsonArray("areas")) {
			JsonObject row = e.getAsJsonObject();
			if (row.get("pi_id").getAsInt() == 9) {// 经开区: no poor villages, but non-poor ones
				row.addProperty("pi_poor_vil", 0);
			}
			if (row.get("pi_id").getAsInt() == 4) {// 朝天区: nobody out of poverty in poor villages, no non-poor ones
				row.addProperty("pi_poor_vil_pv_num", 0);
				row.addProperty("pi_no_poor_vi", 0);
			}
		}
		// Restarts the server on the same port with the edited rows; the @After method restores
		// the default data.
		serve(data);

		AnalysisActivity a = loaded();
		assertTrue(slices(open(a, 1)).stream().anyMatch(s -> s.startsWith("经开区")));
		assertFalse(slices(open(a, 2)).stream().anyMatch(s -> s.startsWith("经开区")));
		List<String> poorVillagesOut = slices(open(a, 4));
		// 朝天区's zero in this figure leaves seven slices.
		assertEquals(7, poorVillagesOut.size());
		assertFalse(poorVillagesOut.stream().anyMatch(s -> s.startsWith("朝天区")));
		// seven districts left for the column chart, which draws up to eight
		assertEquals(7, ((ColumnChartView) open(a, 0).findViewById(R.id.chart)).getColumnChartData().getColumns().size());
	}

	@Test
	public void failedLoadTellsTheUserAndButtonsStayClosed() throws Exception {
		// With the server down the load fails; restoreServer starts it again after the test.
		stopServer();
		AnalysisActivity a = Robolectric.buildActivity(AnalysisActivity.class).setup().get();
		// The failure toast arrives asynchronously, so the looper is run until it shows.
		waitFor("the failure toast", () -> "数据加载失败啦！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isshowdialog());
		a.findViewById(R.id.ac_analysis_03).performClick();
		// A button after a failed load only shows a toast and starts no activity.
		assertEquals("数据加载失败啦，请退出后重新进入！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void withoutNetworkNothingIsRequested() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes NetUtil.isNetworkAvailable return false.
		shadowOf(cm).setActiveNetworkInfo(null);
		AnalysisActivity a = Robolectric.buildActivity(AnalysisActivity.class).setup().get();
		// Read without waiting, because the toast is shown during setup before any request.
		assertEquals("网络连接不可用，请检查网络", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isshowdialog());
		a.findViewById(R.id.ac_analysis_01).performClick();
		assertEquals("数据加载失败啦，请退出后重新进入！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
