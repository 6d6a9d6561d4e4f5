/*
 * Tests the three query screens against the test server's area data. QueryActivity1 lists the
 * areas whose parent id is 1. QueryActivity2 walks the area tree through buttons in flow_layout,
 * and each tap adds the name to query_text; it then queries the chosen level into waterlistView
 * with refresh and load-more. QueryActivity3 searches by keyword. The helpers read what a user
 * would see: rows renders each data row through the adapter, names keeps each row's first line,
 * and tap clicks the button whose label matches. The error tests cut the network or stop the
 * server and check the toasts and that isshowdialog() reads false.
 */
package com.quanora.povertyalleviation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quanora.povertyalleviation.AppTestBase;
import com.quanora.povertyalleviation.BaseActivity;
import com.quanora.povertyalleviation.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class QueryTest extends AppTestBase {
	/**
	 * The eight county names, in the order both the county buttons and the city-level results list
	 * them.
	 */
	private static final List<String> COUNTIES = Arrays.asList("利州区", "昭化区", "朝天区", "旺苍县", "青川县", "剑阁县",
			"苍溪县", "经开区");

	@Test
	public void menuOpensTheThreeQueryScreens() {
		QueryActivity menu = Robolectric.buildActivity(QueryActivity.class).setup().get();
		menu.findViewById(R.id.query1).performClick();
		follow(menu, QueryActivity1.class);
		menu.findViewById(R.id.query2).performClick();
		follow(menu, QueryActivity2.class);
		menu.findViewById(R.id.query3).performClick();
		follow(menu, QueryActivity3.class);
	}

	@Test
	public void countyScreenListsTheCitysCountiesFromTheData() throws Exception {
		List<String> expected = new ArrayList<>();
		for (JsonElement e : data().getAsJsonArray("areas")) {
			JsonObject a = e.getAsJsonObject();
			// Expected rows come from the same served data: each area with pi_pater_id 1 becomes
			// five newline-ended lines, in the text form rows() yields for one row.
			if (a.get("pi_pater_id").getAsInt() == 1) {
				expected.add(a.get("pi_city").getAsString() + "\n非贫困村数: " + a.get("pi_no_poor_vi").getAsInt()
						+ "\n贫困村数: " + a.get("pi_poor_vil").getAsInt() + "\n脱贫户数: "
						+ a.get("pi_out_poor_sum").getAsInt() + "\n脱贫人数: " + a.get("pi_out_pp_sum").getAsInt() + "\n");
			}
		}
		QueryActivity1 q = Robolectric.buildActivity(QueryActivity1.class).setup().get();
		ListView list = (ListView) q.findViewById(R.id.waterlistView);
		// Eight rows alone are not enough; isshowdialog() must also read false before the rows are
		// compared.
		waitFor("counties", () -> rows(list).size() == 8 && !q.isshowdialog());
		assertEquals(expected, rows(list));
	}

	@Test
	public void drillDownToAVillageQueriesItAndBackStepsUp() throws Exception {
		QueryActivity2 q = areaScreen();
		tap(q, "广元市");
		// The flow layout's text is each button label followed by a newline, so the eight counties
		// join into one string with a trailing newline.
		assertEquals(String.join("\n", COUNTIES) + "\n", texts(flow(q)));
		tap(q, "苍溪县");
		assertEquals("陵江镇\n元坝镇\n", texts(flow(q)));
		tap(q, "陵江镇");
		assertEquals("红岩村\n桥溪村\n青龙村\n柏杨村\n金竹村\n", texts(flow(q)));
		tap(q, "桥溪村");
		// Four taps have each added one name, so query_text holds the full path from 四川省 down to
		// the village.
		assertEquals("四川省广元市苍溪县陵江镇桥溪村", shown(q));
		ListView list = query(q);
		// A village query gives one row: the name with its poor-village status and planned year in
		// brackets, then the household and people counts.
		assertEquals(Arrays.asList("桥溪村 (贫困村,2017年拟脱贫)\n脱贫户数: 30\n脱贫人数: 97\n"), rows(list));

		// The first back hides the result list and leaves the village buttons. Each later back
		// removes one level from query_text and shows the buttons of the level above, ending at
		// the city.
		q.onBackPressed();
		assertFalse(list.isShown());
		assertEquals("红岩村\n桥溪村\n青龙村\n柏杨村\n金竹村\n", texts(flow(q)));
		q.onBackPressed();
		assertEquals("四川省广元市苍溪县陵江镇", shown(q));
		assertEquals("陵江镇\n元坝镇\n", texts(flow(q)));
		q.onBackPressed();
		assertEquals("四川省广元市苍溪县", shown(q));
		assertEquals(String.join("\n", COUNTIES) + "\n", texts(flow(q)));
		q.onBackPressed();
		assertEquals("四川省广元市", shown(q));
		assertEquals("广元市\n", texts(flow(q)));
	}

	@Test
	public void countyLevelQueryListsItsTownships() throws Exception {
		QueryActivity2 q = areaScreen();
		tap(q, "广元市");
		tap(q, "苍溪县");
		// A county-level query lists its townships in the same five-line layout the county screen
		// uses.
		assertEquals(Arrays.asList("陵江镇\n非贫困村数: 2\n贫困村数: 3\n脱贫户数: 113\n脱贫人数: 367\n",
				"元坝镇\n非贫困村数: 4\n贫困村数: 3\n脱贫户数: 95\n脱贫人数: 310\n"), rows(query(q)));
	}

	@Test
	public void refreshAfterCityQueryReloadsTheCounties() throws Exception {
		QueryActivity2 q = areaScreen();
		tap(q, "广元市");
		ListView list = query(q);
		assertEquals(COUNTIES, names(list));
		// the server's figures change; a pull-to-refresh must show them for the same 8 counties
		JsonObject data = data();
		// Index 1 in areas is the county whose figures appear in row 0. Setting its pi_no_poor_vi
		// to 39 and serving the data lets the wait recognise the reloaded page.
		data.getAsJsonArray("areas").get(1).getAsJsonObject().addProperty("pi_no_poor_vi", 39);
		serve(data);
		q.onRefresh();
		waitFor("refreshed rows", () -> rows(list).size() > 0 && rows(list).get(0).contains("非贫困村数: 39"));
		assertEquals(COUNTIES, names(list));
	}

	@Test
	public void loadMoreAppendsTheNextPageAndRefreshGoesBackToTheFirst() throws Exception {
		JsonObject data = data();
		List<String> counties = new ArrayList<>(COUNTIES);
		// Seven copies of the county at index 1, with ids 101 to 107 and names 新区1 to 新区7, give
		// the city 15 counties, more than one page.
		for (int i = 1; i <= 7; i++) {
			JsonObject county = data.getAsJsonArray("areas").get(1).deepCopy().getAsJsonObject();
			county.addProperty("pi_id", 100 + i);
			county.addProperty("pi_city", "新区" + i);
			data.getAsJsonArray("areas").add(county);
			counties.add("新区" + i);
		}
		serve(data);
		QueryActivity2 q = areaScreen();
		tap(q, "广元市");
		ListView list = query(q);
		// Pages hold 10 rows: the first query shows counties 0 to 9, load more adds the other 5
		// for 15 in all, and refresh drops back to the first 10.
		assertEquals(counties.subList(0, 10), names(list));
		q.onLoadMore();
		waitFor("page 2", () -> rows(list).size() == 15);
		assertEquals(counties, names(list));
		q.onRefresh();
		waitFor("page 1 again", () -> rows(list).size() == 10);
		assertEquals(counties.subList(0, 10), names(list));

		QueryActivity3 q3 = Robolectric.buildActivity(QueryActivity3.class).setup().get();
		((TextView) q3.findViewById(R.id.query_text)).setText("区");
		q3.findViewById(R.id.query).performClick();
		ListView list3 = (ListView) q3.findViewById(R.id.waterlistView);
		waitFor("page 1", () -> rows(list3).size() == 10);
		q3.onLoadMore();
		waitFor("page 2", () -> rows(list3).size() == 11);
		// 新区7 was appended last, so it is the one left for page 2.
		assertEquals("新区7", names(list3).get(10));
		// 11 distinct names out of 11 rows means page 2 repeated no row from page 1.
		assertEquals(11, new HashSet<>(names(list3)).size());
	}

	@Test
	public void keywordQueryListsTheMatchingVillages() throws Exception {
		QueryActivity3 q = Robolectric.buildActivity(QueryActivity3.class).setup().get();
		((TextView) q.findViewById(R.id.query_text)).setText("村");
		q.findViewById(R.id.query).performClick();
		ListView list = (ListView) q.findViewById(R.id.waterlistView);
		waitFor("villages", () -> !q.isshowdialog() && rows(list).size() > 0);
		// The keyword 村 matches the five villages; each name keeps its status in brackets as part
		// of the first line.
		assertEquals(Arrays.asList("红岩村 (非贫困村)", "桥溪村 (贫困村,2017年拟脱贫)", "青龙村 (非贫困村)",
				"柏杨村 (贫困村,2018年拟脱贫)", "金竹村 (贫困村,2016年拟脱贫)"), names(list));
	}

	@Test
	public void missingChoicesShowToasts() throws Exception {
		QueryActivity2 q = areaScreen();
		// With nothing picked yet, the query and query1 buttons each refuse with their own toast
		// and leave the tree at the city button.
		q.findViewById(R.id.query).performClick();
		assertEquals("请选择市级", ShadowToast.getTextOfLatestToast());
		q.findViewById(R.id.query1).performClick();
		assertEquals("请先选择市级", ShadowToast.getTextOfLatestToast());
		assertEquals("广元市\n", texts(flow(q)));

		QueryActivity3 q3 = Robolectric.buildActivity(QueryActivity3.class).setup().get();
		q3.findViewById(R.id.query).performClick();
		assertEquals("请输入关键字查询", ShadowToast.getTextOfLatestToast());
		// The empty keyword is refused with a toast, and isshowdialog() reads false afterwards.
		assertFalse(q3.isshowdialog());
	}

	@Test
	public void noNetworkShowsTheNetworkToast() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network, QueryActivity1 and QueryActivity2 toast during setup, while
		// QueryActivity3 toasts only once the query is clicked.
		shadowOf(cm).setActiveNetworkInfo(null);
		String toast = "网络连接不可用，请检查网络";
		Robolectric.buildActivity(QueryActivity1.class).setup();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// Resetting between screens stops a screen that showed no toast from passing on the
		// previous screen's toast.
		ShadowToast.reset();
		Robolectric.buildActivity(QueryActivity2.class).setup();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		QueryActivity3 q3 = Robolectric.buildActivity(QueryActivity3.class).setup().get();
		((TextView) q3.findViewById(R.id.query_text)).setText("村");
		q3.findViewById(R.id.query).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverDownShowsFailureToasts() throws Exception {
		QueryActivity2 ok = areaScreen();
		tap(ok, "广元市");
		// The tree is already loaded when the server stops, so only the query request itself
		// fails.
		stopServer();
		ok.findViewById(R.id.query).performClick();
		waitFor("query failure", () -> "查询失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ok.isshowdialog());

		// A fresh QueryActivity2 with the server down fails while loading the tree, which has its
		// own failure text.
		QueryActivity2 q2 = Robolectric.buildActivity(QueryActivity2.class).setup().get();
		waitFor("tree failure", () -> "获取失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(q2.isshowdialog());

		// The reset is needed because q1 expects the same query-failure text that the first case
		// left as the latest toast.
		ShadowToast.reset();
		QueryActivity1 q1 = Robolectric.buildActivity(QueryActivity1.class).setup().get();
		waitFor("counties failure", () -> "查询失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(q1.isshowdialog());
	}

	/** QueryActivity2 with its area tree loaded. */
	private static QueryActivity2 areaScreen() throws Exception {
		QueryActivity2 q = Robolectric.buildActivity(QueryActivity2.class).setup().get();
		// The tree has loaded once isshowdialog() reads false; query_text then shows only the
		// province.
		waitFor("area tree", () -> !q.isshowdialog());
		assertEquals("四川省", shown(q));
		return q;
	}

	/** Taps R.id.query and waits for the result list. */
	private static ListView query(QueryActivity2 q) throws Exception {
		q.findViewById(R.id.query).performClick();
		ListView list = (ListView) q.findViewById(R.id.waterlistView);
		// Waits until isshowdialog() is false and the list is visible with rows; query_view is
		// expected hidden by then.
		waitFor("query rows", () -> !q.isshowdialog() && list.isShown() && rows(list).size() > 0);
		assertFalse(q.findViewById(R.id.query_view).isShown());
		return list;
	}

	private static ViewGroup flow(BaseActivity a) {
		return (ViewGroup) a.findViewById(R.id.flow_layout);
	}

	private static String shown(BaseActivity a) {
		return ((TextView) a.findViewById(R.id.query_text)).getText().toString();
	}

	private static void tap(BaseActivity a, String text) {
		ViewGroup flow = flow(a);
		for (int i = 0; i < flow.getChildCount(); i++) {
			// Buttons are found by exact label; with no match the test fails and lists the labels
			// present.
			if (((TextView) flow.getChildAt(i)).getText().toString().equals(text)) {
				flow.getChildAt(i).performClick();
				assertTrue(shown(a).endsWith(text));
				return;
			}
		}
		fail("no button " + text + " in " + texts(flow));
	}

	/** The visible texts of each data row, as the list's adapter draws them. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		if (list.getAdapter() == null) {
			return rows;
		}
		// Header and footer views are skipped by position, so only data rows are rendered, each
		// built fresh through getView without a convertView.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	/** The first line (the area label) of each row. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (String row : rows(list)) {
			// Every row format here puts a newline after the label, so the label is the text
			// before the first newline.
			names.add(row.substring(0, row.indexOf('\n')));
		}
		return names;
	}
}
